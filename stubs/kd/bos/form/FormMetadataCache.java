// Stand-in for the host platform's form metadata cache.
package kd.bos.form;

public class FormMetadataCache {

    public static FormConfig getListFormConfig(String formId) {
        return new FormConfig();
    }
}
