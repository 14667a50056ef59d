/*
 * Each test forwards straight to StringUtils2 with no logic of its own, so changing a rule there
 * changes it here as well.
 */
package com.baidu.hi.utils;

/**
 * String tests of the person screens; the rules are StringUtils2's.
 */
public class StringCheckUtil {

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils2.isNotEmpty(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return StringUtils2.isNotBlank(s);
    }

    public static boolean isNull(String s) {
        return StringUtils2.isNull(s);
    }
}
