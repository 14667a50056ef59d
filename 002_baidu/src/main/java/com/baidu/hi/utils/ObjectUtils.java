/*
 * All three methods hand their arguments straight to HashUtils, so its rules for nulls and for
 * equal values decide every answer.
 */
package com.baidu.hi.utils;

/**
 * Null-safe equality and hash codes, as java.util.Objects has them.
 */
public class ObjectUtils {

    public static boolean equals(Object a, Object b) {
        return HashUtils.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return HashUtils.equals(a, b);
    }

    public static int hash(Object... values) {
        return HashUtils.hash(values);
    }
}
