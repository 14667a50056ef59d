/*
 * Small null-tolerant text checks: content equality, non-emptiness through StringUtils2,
 * digit-only content, and a guard that throws on null.
 */
package com.baidu.hi.utils;

/**
 * Null-safe text tests.
 */
public class TextUtil {

    /** Equal texts; two nulls are equal. */
    public static boolean equals(CharSequence a, CharSequence b) {
        // The same reference, including two nulls, answers true before any other work.
        if (a == b) {
            return true;
        }
        // Exactly one null, or a length mismatch, answers false without comparing characters.
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().contentEquals(b);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils2.isNotEmpty(s);
    }

    /** Digits only, at least one. */
    public static boolean isNumeric(String s) {
        // matches must cover the whole string, so "12a" and "" give false; only ASCII 0 to 9
        // count, and null gives false.
        return s != null && s.matches("[0-9]+");
    }

    /** The value itself; a null value is an error of the caller. */
    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
