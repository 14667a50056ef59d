/*
 * Four forwarding tests into StringUtils2. isNull and isNotNull there treat blank text and the
 * word "null" in any case as no value, which isNotEmpty does not.
 */
package com.baidu.hi.utils;

/**
 * String tests of the group and face-to-face code; the rules are StringUtils2's.
 */
public class StringUtils {

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils2.isNotEmpty(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return StringUtils2.isNotBlank(s);
    }

    public static boolean isNull(String s) {
        return StringUtils2.isNull(s);
    }

    public static boolean isNotNull(String s) {
        return StringUtils2.isNotNull(s);
    }
}
