/*
 * Gives one null-tolerant close for any AutoCloseable, so finally blocks need no nested try; a
 * failure to close is only logged as a warning.
 */
package com.baidu.hi.utils;

/**
 * Closing streams, readers, writers and cursors without letting a failure to close escape.
 */
public class IoUtils {
    private static final String TAG = "IoUtils";

    /** Closes c if it is not null; an error while closing is logged and dropped. */
    public static void closeQuietly(AutoCloseable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            LogUtil.w(TAG, "close failed: " + e);
        }
    }
}
