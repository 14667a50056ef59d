/*
 * Static wrappers over android.util.Log at the debug, info, verbose, warn and error levels. The
 * one-argument forms use the fixed BdLog tag.
 */
package com.baidu.browser.core.util;

import android.util.Log;

/**
 * The browser core's log: each call writes one line to the Android log, under the given tag or,
 * where none is given, under {@link #TAG}.
 */
public final class BdLog {

    public static final String TAG = "BdLog";

    private BdLog() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // Logs the throwable's toString as the message and passes the throwable too, so its stack
        // trace is printed.
        Log.e(tag, String.valueOf(t), t);
    }

    /** Logs a page address the browser is about to load. */
    public static void p(String url) {
        // Prefixes the address with "load: " and logs it at debug level under the shared tag.
        Log.d(TAG, "load: " + url);
    }

    public static void printStackTrace(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }
}
