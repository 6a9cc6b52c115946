// Stand-in for the host platform's permission service: the roles and permission items it was fed.
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionServiceHelper {
    public static final Map<Long, Set<String>> USER_ROLES = new HashMap<>();
    /** Granted permissions as [userId, appId, entityNumber, permItemId]. */
    public static final Set<List<Object>> PERMISSIONS = new HashSet<>();

    public static Set<String> getRolesByUser(Long userId) {
        return USER_ROLES.getOrDefault(userId, new HashSet<>());
    }

    public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
        return PERMISSIONS.contains(Arrays.asList(userId, appId, entityNumber, permItemId));
    }
}
