/*
 * Process-wide static holder of the plugin center's shared state. It keeps the application context
 * and main-process flag that init sets, a main-thread Handler made on first use, and the host
 * version offset, and it forwards the debug switch to BaseConfiger. init must run before the
 * meta-data and night-mode readers give real answers; until then they return null and false.
 */
package com.baidu.searchbox.aps.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.baidu.searchbox.aps.base.utils.BaseConfiger;

/**
 * Entry of the plugin center: holds the host's application context, set up once by
 * {@link #init(Context, boolean)}, and the settings the center's parts share.
 */
public final class PluginManager {

    /**
     * Added to the host's version code when the center reports the host version.
     */
    public static int sVersionDiff = 0;

    private static Context sAppContext;
    private static boolean sMainProcess;
    private static Handler sMainHandler;

    private PluginManager() {
    }

    /**
     * @param context     any context of the host
     * @param mainProcess whether the calling process is the host's main process
     */
    public static synchronized void init(Context context, boolean mainProcess) {
        // Prefers the application context, so holding it statically keeps no activity alive. A
        // context that has no application context is kept itself. A later init replaces both
        // values.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sMainProcess = mainProcess;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static boolean isMainProcess() {
        return sMainProcess;
    }

    public static void setVersionDiff(int versionDiff) {
        sVersionDiff = versionDiff;
    }

    public static void setDebug(boolean debug) {
        BaseConfiger.setDebug(debug);
    }

    /**
     * Synchronized creation on first use, so every caller shares one Handler bound to the main
     * looper, whichever thread asks first.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * @return the host's application info with its manifest meta-data, or null when it cannot be read
     */
    public static ApplicationInfo getApplicationInfoWithMetaData() {
        if (sAppContext == null) {
            return null;
        }
        try {
            return sAppContext.getPackageManager().getApplicationInfo(sAppContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * @return whether the host shows in night mode
     */
    public static boolean isInNightMode() {
        if (sAppContext == null) {
            return false;
        }
        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_UNDEFINED counts as not night.
        int mode = sAppContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
