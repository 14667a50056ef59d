/*
 * Stand-in for the plugin engine's package manager. The engine installs plugin apks and loads their
 * code into the host's process; that cannot run here, so this package manager has no plugins: it
 * reports every package as not installed and every install as failed, and a removal finds nothing
 * to remove.
 */
package com.baidu.megapp.pm;

import android.content.Context;

import com.baidu.megapp.install.IInstallCallBack;

public final class MAPackageManager {

    public static final int DELETE_SUCCEEDED = 1;

    /**
     * Failure type reported for every install.
     */
    public static final String INSTALL_FAIL_UNSUPPORTED = "unsupported";

    private static MAPackageManager sInstance;

    private MAPackageManager() {
    }

    public static synchronized MAPackageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MAPackageManager();
        }
        return sInstance;
    }

    public boolean isPackageInstalled(String packageName) {
        return false;
    }

    public MAPackageInfo getPackageInfo(String packageName) {
        return null;
    }

    public void installApkFile(String packageName, String filePath, IInstallCallBack callback) {
        fail(packageName, callback);
    }

    public void installBuildinApk(String packageName, IInstallCallBack callback) {
        fail(packageName, callback);
    }

    public void deletePackage(String packageName, IPackageDeleteObserver observer) {
        if (observer != null) {
            observer.packageDeleted(packageName, DELETE_SUCCEEDED);
        }
    }

    private static void fail(String packageName, IInstallCallBack callback) {
        if (callback != null) {
            callback.onPackageInstallFail(packageName, INSTALL_FAIL_UNSUPPORTED,
                    "plugin engine not available");
        }
    }
}
