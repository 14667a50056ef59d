/*
 * Stand-in for the plugin engine's package manager. The engine installs plugin apks and loads their
 * code into the host's process; that cannot run here, so this package manager has no plugins: it
 * reports every package as not installed and every install as failed, and a removal finds nothing
 * to remove.
 */
package com.baidu.megapp.pm;

import android.content.Context;

import com.baidu.megapp.install.IInstallCallBack;
import com.baidu.megapp.util.LocalLogTracker;

public final class MAPackageManager {

    /**
     * deletePackage reports this code for every package, since no installed plugin exists that
     * could fail to be removed.
     */
    public static final int DELETE_SUCCEEDED = 1;

    /**
     * Failure type reported for every install.
     */
    public static final String INSTALL_FAIL_UNSUPPORTED = "unsupported";

    /**
     * Process-wide singleton, made on the first getInstance call and guarded by that method's
     * lock.
     */
    private static MAPackageManager sInstance;

    /**
     * Told when {@link #packageAction} has readied a plugin (retCode 0) or could not.
     */
    public interface Action {
        void onEnd(int retCode, String packageName);
    }

    private MAPackageManager() {
    }

    /**
     * Synchronized, so threads racing on the first call still share one instance. The context is
     * never read, so any context works.
     */
    public static synchronized MAPackageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MAPackageManager();
        }
        return sInstance;
    }

    /**
     * Always false, and getPackageInfo always returns null, so callers must handle an unknown
     * plugin on every lookup.
     */
    public boolean isPackageInstalled(String packageName) {
        return false;
    }

    public MAPackageInfo getPackageInfo(String packageName) {
        return null;
    }

    /**
     * Both install paths report failure synchronously on the calling thread, before they return,
     * with type INSTALL_FAIL_UNSUPPORTED. With a null callback the failure goes unreported.
     */
    public void installApkFile(String packageName, String filePath, IInstallCallBack callback) {
        fail(packageName, callback);
    }

    public void installBuildinApk(String packageName, IInstallCallBack callback) {
        fail(packageName, callback);
    }

    /**
     * Reports DELETE_SUCCEEDED at once on the caller's thread. A null observer is skipped.
     */
    public void deletePackage(String packageName, IPackageDeleteObserver observer) {
        if (observer != null) {
            observer.packageDeleted(packageName, DELETE_SUCCEEDED);
        }
    }

    /**
     * Readies the plugin (installs and loads it) without showing anything; with no plugins here it
     * always ends with -1.
     */
    public void packageAction(String packageName, Action action) {
        // -1 is the failure code, and the action runs synchronously before packageAction returns.
        if (action != null) {
            action.onEnd(-1, packageName);
        }
    }

    /**
     * The permission the engine's broadcasts (install results, plugin loaded) are sent with, so
     * only the host's own package receives them.
     */
    public static String getBroadcastPermission(Context context) {
        // Example: a host package a.b gives the permission a.b.permission.MEGAPP_BROADCAST.
        return context.getPackageName() + ".permission.MEGAPP_BROADCAST";
    }

    /**
     * The installer service reports a failed install; no install waits for it here.
     */
    public void handleInstallFailed(String packageName, String srcPathWithScheme, String reason) {
        // Only logs, through LocalLogTracker, which writes in every build. No callback is told
        // about the failure.
        LocalLogTracker.log("MegLocalLogTracker", "MAPackageManager install failed, packageName:" + packageName
                + ", src:" + srcPathWithScheme + ", reason:" + reason);
    }

    /**
     * The installer service reports an installed apk; as plugin code can't be loaded here, the
     * package is not recorded and stays not installed.
     */
    public void handleInstallSuccess(Context context, String packageName, String destPath, int versionCode,
            String versionName, String processMode, String exportedPackage) {
        // Only the package, destination path and version code are logged. Nothing is stored, so
        // isPackageInstalled stays false afterwards.
        LocalLogTracker.log("MegLocalLogTracker", "MAPackageManager install not recorded, packageName:" + packageName
                + ", dest:" + destPath + ", version:" + versionCode);
    }

    /**
     * Shared by both install methods, so they report the same failure type and message.
     */
    private static void fail(String packageName, IInstallCallBack callback) {
        if (callback != null) {
            callback.onPackageInstallFail(packageName, INSTALL_FAIL_UNSUPPORTED,
                    "plugin engine not available");
        }
    }
}
