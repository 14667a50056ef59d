/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAPackageManager, it knows no plugins: nothing is
 * installed, and every load reports failure to its callback.
 */
package com.baidu.megapp;

import android.content.Context;

import com.baidu.megapp.pm.MAPackageManager;

import java.io.File;

public final class PluginRegistry {

    private PluginRegistry() {
    }

    /**
     * A null name is never installed; any other name gets whatever MAPackageManager reports, so
     * the two always agree.
     */
    public static boolean isTargetInstalled(Context context, String packageName) {
        return packageName != null && MAPackageManager.getInstance(context).isPackageInstalled(packageName);
    }

    /**
     * @return whether the plugin loaded; never, as none is installed
     */
    public static boolean loadTarget(Context context, String packageName) {
        // Neither argument is read, so installed or not, the result is the same.
        return false;
    }

    /**
     * The folder that a plugin's optimized dex goes to.
     */
    public static File getOptimizedDexDir(Context context, String packageName) {
        // Under the app's private megapp folder, which ApkInstaller.getMegappRootPath also
        // returns, each package gets its own <package>/dalvik-cache: package a.b gives
        // megapp/a.b/dalvik-cache.
        File dir = new File(context.getDir("megapp", Context.MODE_PRIVATE), packageName + File.separator + "dalvik-cache");
        // mkdirs also creates missing parents; if it fails, the path is returned anyway, so the
        // folder may not exist.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
