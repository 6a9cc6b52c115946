// Stand-in for the host platform's RequestContext: the current user, tenant, account, language and session.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static RequestContext current = new RequestContext(0L, null, null, Lang.zh_CN, null);

    private final long currUserId;
    private final String tenantId;
    private final String accountId;
    private final Lang lang;
    private final String globalSessionId;

    public RequestContext(long currUserId, String tenantId, String accountId, Lang lang, String globalSessionId) {
        this.currUserId = currUserId;
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.lang = lang;
        this.globalSessionId = globalSessionId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public Lang getLang() {
        return lang;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }
}
