// Stand-in for the host platform's business data service: the form metas (bos_formmeta) it was fed, by id.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
    public static final Map<Object, String> FORM_META_NUMBERS = new HashMap<>();

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        String number = "bos_formmeta".equals(entityName) ? FORM_META_NUMBERS.get(pk) : null;
        if (number == null) {
            return null;
        }
        DynamicObject formMeta = new DynamicObject();
        formMeta.put("number", number);
        return formMeta;
    }
}
