/*
 * Stores one boolean per package in a private SharedPreferences file, keyed by the package name
 * with a fixed prefix. recordOpen sets it and hasOpen reads it, and it reads false until the first
 * record.
 */
package com.baidu.searchbox.aps.center.invoke.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which plugins the user has opened, across starts.
 */
public final class PluginInvokeManager {

    private static final String PREF_NAME = "aps_plugin_invoke";
    private static final String KEY_PREFIX = "opened_";

    private static PluginInvokeManager sInstance;

    private final SharedPreferences preferences;

    private PluginInvokeManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PluginInvokeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginInvokeManager(context);
        }
        return sInstance;
    }

    public void recordOpen(String packageName) {
        // apply writes to disk in the background while the value is visible to hasOpen at once;
        // recording the same package twice changes nothing.
        preferences.edit().putBoolean(KEY_PREFIX + packageName, true).apply();
    }

    public boolean hasOpen(String packageName) {
        return preferences.getBoolean(KEY_PREFIX + packageName, false);
    }
}
