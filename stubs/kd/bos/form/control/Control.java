// Stand-in for the host platform's Control: a control of a form view.
package kd.bos.form.control;

import kd.bos.mvc.FormView;

public class Control {
    private final String key;
    protected final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }
}
