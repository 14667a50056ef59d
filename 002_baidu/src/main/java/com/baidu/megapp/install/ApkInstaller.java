/*
 * Locates plugin files: the private megapp folder, and the apk path that MAPackageManager recorded
 * for a package, checked against the disk.
 */
package com.baidu.megapp.install;

import android.content.Context;

import com.baidu.megapp.pm.MAPackageInfo;
import com.baidu.megapp.pm.MAPackageManager;

import java.io.File;

/**
 * Where installed plugin apks live.
 */
public final class ApkInstaller {

    private ApkInstaller() {
    }

    /**
     * The private folder that holds installed plugin apks and each plugin's data folder.
     */
    public static File getMegappRootPath(Context context) {
        return context.getDir("megapp", Context.MODE_PRIVATE);
    }

    /**
     * The apk the package manager recorded for the plugin, or null when the plugin isn't
     * installed or its apk is gone.
     */
    public static File getInstalledApkFile(Context context, String packageName) {
        // Null if there is no package info, no recorded path, or no file at that path, so a
        // non-null result existed when it was checked.
        MAPackageInfo info = MAPackageManager.getInstance(context).getPackageInfo(packageName);
        if (info == null || info.srcApkPath == null) {
            return null;
        }
        File apk = new File(info.srcApkPath);
        return apk.exists() ? apk : null;
    }
}
