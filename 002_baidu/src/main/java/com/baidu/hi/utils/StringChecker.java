/*
 * Forwards isNotEmpty to StringUtils2: true for a non-null, non-empty sequence.
 */
package com.baidu.hi.utils;

/**
 * String tests of the receipt parsers; the rules are StringUtils2's.
 */
public class StringChecker {

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils2.isNotEmpty(s);
    }
}
