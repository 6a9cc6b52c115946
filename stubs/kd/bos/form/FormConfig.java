// Stand-in for the host platform's FormConfig: a list form's configuration.
package kd.bos.form;

public class FormConfig {
    private String f7ListFormId;

    public String getF7ListFormId() {
        return f7ListFormId;
    }

    public void setF7ListFormId(String f7ListFormId) {
        this.f7ListFormId = f7ListFormId;
    }
}
