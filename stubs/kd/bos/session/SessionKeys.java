// Stand-in for the host platform's SessionKeys: which tenants are account sessions.
package kd.bos.session;

import java.util.HashSet;
import java.util.Set;

public class SessionKeys {
    public static final Set<String> ACCOUNT_TENANTS = new HashSet<>();

    public static boolean isAccountSession(String tenantId) {
        return ACCOUNT_TENANTS.contains(tenantId);
    }
}
