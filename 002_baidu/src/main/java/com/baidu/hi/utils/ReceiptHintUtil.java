/*
 * Both methods delegate to ReceiptMsgUtils, so the hint that getReceiptHint builds is the one
 * hasReceiptHint recognizes in a text.
 */
package com.baidu.hi.utils;

import android.content.Context;

/**
 * The receipt hint at the start of a message being written; ReceiptMsgUtils builds and finds it.
 */
public class ReceiptHintUtil {

    public static CharSequence getReceiptHint(Context context) {
        return ReceiptMsgUtils.buildReceiptHint(context);
    }

    public static boolean hasReceiptHint(CharSequence text) {
        return ReceiptMsgUtils.isSpannedWithReceipt(text);
    }
}
