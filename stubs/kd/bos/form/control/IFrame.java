// Stand-in for the host platform's IFrame control: setting its src is recorded on the view.
package kd.bos.form.control;

import kd.bos.mvc.FormView;

public class IFrame extends Control {

    public IFrame(String key, FormView view) {
        super(key, view);
    }

    public void setSrc(String src) {
        view.record("setSrc", getKey(), src);
    }
}
