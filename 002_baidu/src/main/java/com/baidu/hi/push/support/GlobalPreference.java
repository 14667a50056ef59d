/*
 * Wraps one process-wide SharedPreferences file, "push.global", behind static getters and setters
 * that subclasses such as the crash and JSON storage helpers reuse. init must be called with a
 * non-null context before any read or write; otherwise each accessor throws a RuntimeException.
 */
package com.baidu.hi.push.support;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class GlobalPreference {

    /**
     * Shared by every subclass. It stays null until init and is not replaced afterwards.
     */
    private static SharedPreferences sharedPreferences;

    private static void ensureInitialized() {
        if (null == sharedPreferences) {
            throw new RuntimeException("GlobalPreference is not initialized.");
        }
    }

    public static String getString(String key, String defaultValue) {
        ensureInitialized();
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        ensureInitialized();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right after sees the new value.
        editor.apply();
    }

    public static long getLong(String key, long defaultValue) {
        ensureInitialized();
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        ensureInitialized();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defaultValue) {
        ensureInitialized();
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        ensureInitialized();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void init(Context context) {
        // Repeated calls are ignored, so only the first successful call's context is used. A null
        // context is rejected only while the preferences are still uninitialised.
        if (null == sharedPreferences) {
            if (null == context) {
                throw new RuntimeException("Context can't be null.");
            }
            sharedPreferences = context.getSharedPreferences("push.global", Context.MODE_PRIVATE);
        }
    }
}
