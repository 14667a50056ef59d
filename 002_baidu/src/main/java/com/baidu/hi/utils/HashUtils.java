/*
 * equals treats two nulls as equal and a single null as unequal; hash combines the values in order
 * through Arrays.hashCode.
 */
package com.baidu.hi.utils;

import java.util.Arrays;

/**
 * Null-safe equality and hash codes for equals and hashCode methods.
 */
public class HashUtils {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
