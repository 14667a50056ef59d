/*
 * isEmpty forwards to TextUtils; it is true for null or zero length.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

/**
 * Text tests.
 */
public class HiTextUtils {

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }
}
