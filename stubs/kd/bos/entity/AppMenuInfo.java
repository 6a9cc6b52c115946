// Stand-in for the host platform's AppMenuInfo: one menu of an app, its properties kept by name.
package kd.bos.entity;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public void setId(String id) {
        put("id", id);
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }

    public void setParentId(String parentId) {
        put("parentId", parentId);
    }

    public void setSeq(short seq) {
        put("seq", seq);
    }

    public void setName(LocaleString name) {
        put("name", name);
    }

    public void setDescription(LocaleString description) {
        put("description", description);
    }

    public void setFormName(LocaleString formName) {
        put("formName", formName);
    }

    public void setFormId(String formId) {
        put("formId", formId);
    }

    public void setEntityNumber(String entityNumber) {
        put("entityNumber", entityNumber);
    }

    public void setParamType(String paramType) {
        put("paramType", paramType);
    }

    public void setParams(String params) {
        put("params", params);
    }

    public void setOpenType(String openType) {
        put("openType", openType);
    }

    public void setPermission(String permission) {
        put("permission", permission);
    }

    public void setNaviVector(String naviVector) {
        put("naviVector", naviVector);
    }

    public void setShortcutIcon(String shortcutIcon) {
        put("shortcutIcon", shortcutIcon);
    }

    public void setData(String data) {
        put("data", data);
    }
}
