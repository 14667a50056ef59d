/*
 * Static helper with a private constructor; info is an alias that forwards straight to I, so both
 * give the same prefixed tag.
 */
package com.baidu.hi.receipt;

import com.baidu.hi.utils.LogUtil;

/**
 * The log of the read-receipt messages: every line goes to the info log under "RECEIPT:" and the
 * caller's tag.
 */
public class ReceiptLogger {

    private ReceiptLogger() {
    }

    public static void I(String tag, String msg) {
        LogUtil.I("RECEIPT:" + tag, msg);
    }

    public static void info(String tag, String msg) {
        I(tag, msg);
    }
}
