/*
 * Thin wrappers over android.util.Log; msg goes through String.valueOf, so a null message is
 * logged as the text "null" instead of being passed to Log as null.
 */
package com.baidu.mail.utils;

import android.util.Log;

/**
 * Log helpers of the mail and notes modules: each call writes one line to the Android log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
