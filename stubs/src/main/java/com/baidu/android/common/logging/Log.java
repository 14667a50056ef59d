/*
 * Stand-in for the Baidu Android common library's Log (com.baidu.android.common.logging), which
 * can't be had here: it writes to the Android log.
 */
package com.baidu.android.common.logging;

public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
