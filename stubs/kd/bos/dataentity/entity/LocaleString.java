// Stand-in for the host platform's LocaleString: a text by language name.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public static LocaleString fromMap(Map<String, String> values) {
        LocaleString localeString = new LocaleString();
        localeString.putAll(values);
        return localeString;
    }

    /**
     * The text in the current language, else the zh_CN text.
     */
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().name());
        return value != null ? value : get("zh_CN");
    }
}
