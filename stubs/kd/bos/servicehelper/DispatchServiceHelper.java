// Stand-in for the host platform's service dispatcher. It serves FormService.invokeAction only: the method is
// called on a control of a view of this session, and the client actions that view recorded meanwhile come back
// as JSON.
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;

public class DispatchServiceHelper {

    /**
     * For FormService/invokeAction the params are (pageId, controlKey, methodName, Object[] args, ...).
     */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        if (!"FormService".equals(serviceName) || !"invokeAction".equals(methodName)) {
            throw new UnsupportedOperationException(serviceName + "." + methodName);
        }
        FormView view = (FormView) SessionManager.getCurrent().getView((String) params[0]);
        Control control = view.getControl((String) params[1]);
        Object[] args = (Object[]) params[3];
        List<Map<String, Object>> records = view.getRecords();
        int recorded = records.size();
        try {
            for (Method method : control.getClass().getMethods()) {
                if (method.getName().equals(params[2]) && method.getParameterCount() == args.length) {
                    method.invoke(control, args);
                    break;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return JSON.toJSONString(records.subList(recorded, records.size()));
    }
}
