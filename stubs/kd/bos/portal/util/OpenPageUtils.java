// Stand-in for the host platform's OpenPageUtils: opening an app is recorded on the view.
package kd.bos.portal.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.mvc.FormView;

public class OpenPageUtils {

    public static void openApp(String appId, String markId, Map<String, Object> map, IFormView view) {
        Map<String, Object> recorded = new HashMap<>(map);
        recorded.remove("view");
        ((FormView) view).record("openApp", appId, markId, recorded);
    }
}
