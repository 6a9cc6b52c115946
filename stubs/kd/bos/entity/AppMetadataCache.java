// Stand-in for the host platform's app metadata cache: the apps it was fed, found by id or number.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class AppMetadataCache {
    public static final List<AppInfo> APPS = new ArrayList<>();

    public static AppInfo getAppInfo(String appIdOrNumber) {
        for (AppInfo app : APPS) {
            if (app.getId().equals(appIdOrNumber) || app.number.equals(appIdOrNumber)) {
                return app;
            }
        }
        throw new IllegalArgumentException("No app " + appIdOrNumber);
    }

    public static String getAppNumberById(String appId) {
        for (AppInfo app : APPS) {
            if (app.getId().equals(appId)) {
                return app.number;
            }
        }
        return null;
    }
}
