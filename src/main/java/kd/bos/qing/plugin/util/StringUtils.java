/*
 * Null-safe emptiness checks; a string of only spaces counts as not empty.
 */
package kd.bos.qing.plugin.util;

public class StringUtils {

    /**
     * null或空字符串为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
