// Stand-in for the host platform's AppInfo: an app's runtime information.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
    private final String id;
    final String number;
    private final LocaleString name;
    private final String homeId;

    public AppInfo(String id, String number, LocaleString name, String homeId) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.homeId = homeId;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public String getHomeId() {
        return homeId;
    }
}
