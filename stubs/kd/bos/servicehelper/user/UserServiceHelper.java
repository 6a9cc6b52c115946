// Stand-in for the host platform's user service: each user's theme colour, as it was fed.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

public class UserServiceHelper {
    public static final Map<Long, String> THEME_COLORS = new HashMap<>();

    public static Map<String, Object> getUserThemeNumAndVerNew(Long userId) {
        Map<String, Object> content = new HashMap<>();
        String color = THEME_COLORS.get(userId);
        if (color != null) {
            Map<String, Object> theme = new HashMap<>();
            theme.put("@theme-color", color);
            content.put("theme", theme);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("content", content);
        return result;
    }
}
