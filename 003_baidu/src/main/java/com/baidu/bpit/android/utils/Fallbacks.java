/*
 * Swaps in `defaultValue` only for null; an empty string passes through unchanged.
 */
package com.baidu.bpit.android.utils;

import android.support.annotation.Nullable;

public class Fallbacks {

    public static String to(@Nullable String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
