/*
 * Null-safe emptiness checks: null and a zero-length sequence both count as empty, while
 * whitespace does not.
 */
package com.zaltanex.io.zegoavapplication.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
