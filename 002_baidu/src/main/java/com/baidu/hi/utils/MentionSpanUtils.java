/*
 * Gives the notification prefixes: the mention one from ToastUtil.getSpannable with a string
 * resource, the receipt one from ReceiptMsgUtils; the token pattern is MentionPatterns'.
 */
package com.baidu.hi.utils;

import android.content.Context;

import com.baidu.hi.qr.R;

import java.util.regex.Pattern;

/**
 * The marks put before a notification's text: one for a message that mentions the user, one
 * for a message that asks for a receipt; and the mention tokens ({@:"all"}, {@:"uid|name"}).
 */
public class MentionSpanUtils {
    /** One mention token; group 1 is the whole token. */
    public static final Pattern spanPattern = MentionPatterns.MENTION_PATTERN;

    public static CharSequence getAtPrefix(Context context) {
        // R here is com.baidu.hi.qr.R, not the com.baidu.hi.R that MentionPatterns uses.
        return ToastUtil.getSpannable(context, R.string.at_msg_prefix);
    }

    public static CharSequence getReceiptPrefix(Context context) {
        return ReceiptMsgUtils.getReceiptPrefix(context);
    }
}
