/*
 * Stand-in for the indexable list view library's StringMatcher (com.woozzu.android.util), which
 * can't be had here: whether a keyword occurs in a value, letter for letter.
 */
package com.woozzu.android.util;

public final class StringMatcher {

    private StringMatcher() {
    }

    /** False when either is null; true when keyword occurs in value (an empty keyword always does). */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.contains(keyword);
    }
}
