/*
 * Reads and writes one private preferences file, file_transfer_pref, opened on each call. A null
 * context or key is ignored on writes and gives the default on reads.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以 key 存取文件传输相关的状态与开关。
 */
public final class PreferenceUtils {

    private static final String PREF_NAME = "file_transfer_pref";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the status under key; id names the file the key belongs to and is kept beside it
     * under key + "_id".
     */
    public static void setValue(Context context, String key, Object id, int status) {
        if (context == null || key == null) {
            return;
        }
        // Both values go through one editor and one apply, so they are saved together, and apply
        // writes to disk in the background. Example: key "upload" and id 42 store the status under
        // "upload" and "42" under "upload_id".
        prefs(context).edit()
                .putInt(key, status)
                .putString(key + "_id", String.valueOf(id))
                .apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        return prefs(context).getBoolean(key, defaultValue);
    }
}
