/*
 * Keeps three kinds of flags in one private preferences file, each key being a fixed prefix plus a
 * package or tip name, so entries of different packages never share a key. One instance serves the
 * whole process and holds the application context, so passing an activity does not keep that
 * activity alive. Writes use apply, which returns before the disk write finishes.
 */
package com.baidu.searchbox.aps.center.init.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across starts, what bears on installing plugins without asking: which plugins the
 * user uninstalled by hand, how often a cleanup uninstalled each one, and which "no more tip"
 * boxes the user ticked.
 */
public final class PluginSilentInstallManager {

    private static final String PREFS_NAME = "aps_silent_install";

    private static final String KEY_MANUAL_UNINSTALL = "manual_uninstall_";

    private static final String KEY_CLEANUP_COUNT = "cleanup_count_";

    private static final String KEY_NO_MORE_TIP = "no_more_tip_";

    private static PluginSilentInstallManager sInstance;

    private final SharedPreferences prefs;

    private PluginSilentInstallManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever they
     * pass.
     */
    public static synchronized PluginSilentInstallManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginSilentInstallManager(context);
        }
        return sInstance;
    }

    public void saveCacheManualUninstall(String packageName) {
        prefs.edit().putBoolean(KEY_MANUAL_UNINSTALL + packageName, true).apply();
    }

    /**
     * Counts one more cleanup uninstall of the package.
     */
    public void saveCacheCleanupUninstall(String packageName) {
        synchronized (this) {
            // Reads and increments under the instance lock so two concurrent counts of the same
            // package both land: starting from 2, two calls leave 4.
            prefs.edit().putInt(KEY_CLEANUP_COUNT + packageName, getCacheCleanupCount(packageName) + 1).apply();
        }
    }

    public boolean hasCacheCleanupUninstall(String packageName) {
        return getCacheCleanupCount(packageName) > 0;
    }

    public int getCacheCleanupCount(String packageName) {
        return prefs.getInt(KEY_CLEANUP_COUNT + packageName, 0);
    }

    public void saveCacheNoMoreTip(String tip, boolean noMoreTip) {
        prefs.edit().putBoolean(KEY_NO_MORE_TIP + tip, noMoreTip).apply();
    }

    public boolean hasCacheNoMoreTip(String tip) {
        return prefs.getBoolean(KEY_NO_MORE_TIP + tip, false);
    }
}
