// Stand-in for the embedded analysis product's API: a custom linkage target that a user writes.
package com.kingdee.bos.qing.api.customtable.interfaces;

import java.util.Map;

import com.kingdee.bos.qing.api.customtable.model.CustomHyperParam;

public interface CustomHyperLinkAccessor {

    void jump(Map<String, CustomHyperParam> params, Map<String, Object> context);
}
