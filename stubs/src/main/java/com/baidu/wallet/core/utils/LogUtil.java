// Stand-in for the wallet SDK's logger (com.baidu.wallet.core.utils.LogUtil): Android's log.
package com.baidu.wallet.core.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "BaiduWallet";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logd(String msg) {
        d(msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
