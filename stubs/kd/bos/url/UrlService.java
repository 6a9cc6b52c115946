// Stand-in for the host platform's UrlService: the configured domain context URL, null when none.
package kd.bos.url;

public class UrlService {
    private static String domainContextUrl;

    public static String getDomainContextUrl() {
        return domainContextUrl;
    }

    public static void setDomainContextUrl(String url) {
        domainContextUrl = url;
    }
}
