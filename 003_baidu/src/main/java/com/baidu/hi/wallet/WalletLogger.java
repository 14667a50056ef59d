/*
 * Static helpers that send wallet log lines to LogUtil under the fixed tag "Wallet". logException
 * uses the location as the message and passes the exception along.
 */
package com.baidu.hi.wallet;

import com.baidu.hi.utils.LogUtil;

/**
 * Log lines of the wallet entry points, all under one tag.
 */
public final class WalletLogger {
    private static final String TAG = "Wallet";

    private WalletLogger() {
    }

    public static void logd(String message) {
        LogUtil.d(TAG, message);
    }

    public static void logException(String where, Exception e) {
        LogUtil.e(TAG, where, e);
    }
}
