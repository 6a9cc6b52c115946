// Stand-in for the host platform's DynamicObject: a loaded entity's fields by name.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class DynamicObject extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }
}
