// Stand-in for the host platform's form metadata cache: the list form configurations it was fed.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormMetadataCache {
    public static final Map<String, FormConfig> LIST_FORM_CONFIGS = new HashMap<>();

    public static FormConfig getListFormConfig(String formId) {
        return LIST_FORM_CONFIGS.computeIfAbsent(formId, key -> new FormConfig());
    }
}
