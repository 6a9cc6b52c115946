// Stand-in for the host platform's DBRoute: a database route and the JDBC URL configured for it.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute qing = new DBRoute();

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
