/*
 * Hands the whole check to StringUtils2.isNotNull, so its rules decide which attribute values
 * count.
 */
package com.baidu.hi.utils;

/**
 * Whether an attribute value read from the server is a value: not empty, not blank, not "null".
 */
public class TextCheckUtil {

    public static boolean isValid(String value) {
        return StringUtils2.isNotNull(value);
    }
}
