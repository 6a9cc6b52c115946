// Stand-in for the embedded analysis product's API: one parameter of a custom linkage.
package com.kingdee.bos.qing.api.customtable.model;

public class CustomHyperParam {
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
