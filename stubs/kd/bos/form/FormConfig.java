// Stand-in for the host platform's FormConfig: a list form's configuration; no form metadata is loaded here, so
// it names no F7 list form.
package kd.bos.form;

public class FormConfig {
    private String f7ListFormId;

    public String getF7ListFormId() {
        return f7ListFormId;
    }
}
