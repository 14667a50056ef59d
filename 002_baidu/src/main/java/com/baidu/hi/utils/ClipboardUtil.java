/*
 * tryCopyText reports success, while copyText and copy throw that answer away. A null context or
 * text, a missing service and a RuntimeException from the clipboard all end in false.
 */
package com.baidu.hi.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copying text to the clipboard.
 */
public class ClipboardUtil {
    private static final String TAG = "ClipboardUtil";

    /** Whether the text was put on the clipboard. */
    public static boolean tryCopyText(Context context, String text) {
        if (context == null || text == null) {
            return false;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            // A plain-text clip with no label replaces whatever was on the clipboard before.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (RuntimeException e) {
            // The failure is logged as a warning and reported as false, never rethrown.
            LogUtil.w(TAG, "copy failed: " + e);
            return false;
        }
    }

    public static void copyText(Context context, String text) {
        tryCopyText(context, text);
    }

    public static void copy(Context context, String text) {
        tryCopyText(context, text);
    }
}
