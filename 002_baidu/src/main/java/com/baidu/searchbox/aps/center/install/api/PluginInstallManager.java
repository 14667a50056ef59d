/*
 * Front door for plugin installs. Each call turns the isManual choice into an InstallOption or
 * UninstallOption and hands it, with the package name and callback, to the InstallManager
 * singleton, and returns that call's boolean unchanged. The overloads without isManual pass true.
 * State listeners are registered per package name with the same InstallManager, and the installed
 * version comes from PluginCache. Beyond the application context the manager keeps no state of its
 * own.
 */
package com.baidu.searchbox.aps.center.install.api;

import android.content.Context;

import com.baidu.searchbox.aps.base.db.PluginCache;
import com.baidu.searchbox.aps.center.install.facade.InstallManager;
import com.baidu.searchbox.aps.center.install.type.AutoCancelType;
import com.baidu.searchbox.aps.center.install.type.InstallType;
import com.baidu.searchbox.aps.center.install.type.PauseType;
import com.baidu.searchbox.aps.center.install.type.ResumeType;
import com.baidu.searchbox.aps.center.install.type.PluginUninstallType;

/**
 * The plugin center's install API for the host and the center's screens: install, pause, cancel and
 * remove plugins, and listen to their state. The calls without isManual are the user's own.
 */
public final class PluginInstallManager {

    /**
     * Created lazily by getInstance and guarded by the class lock.
     */
    private static PluginInstallManager sInstance;

    private final Context appContext;

    private PluginInstallManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // first asked for it.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads asking at once share one instance; the context argument of
     * every later call is ignored.
     */
    public static synchronized PluginInstallManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginInstallManager(context);
        }
        return sInstance;
    }

    /**
     * A plugin's download progress.
     */
    public static class DownloadProgressData {
        public String packageName;
        public int currentBytes;
        public int totalBytes;
        /**
         * Bytes per second.
         */
        public int speed;

        public DownloadProgressData() {
        }

        /**
         * Copies field by field, so a listener may keep a snapshot that later changes to data do
         * not touch; a null data throws NullPointerException.
         */
        public DownloadProgressData(DownloadProgressData data) {
            this.packageName = data.packageName;
            this.currentBytes = data.currentBytes;
            this.totalBytes = data.totalBytes;
            this.speed = data.speed;
        }

        @Override
        public String toString() {
            return "DownloadProgressData{packageName=" + packageName + ", currentBytes=" + currentBytes
                    + ", totalBytes=" + totalBytes + ", speed=" + speed + "}";
        }
    }

    /**
     * InstallManager keeps the listener under packageName; removing it takes the same package and
     * listener pair.
     */
    public boolean addStateChangeListener(String packageName, PluginStateChangeListener listener) {
        return InstallManager.getInstance(appContext).registerStateListener(packageName, listener);
    }

    public boolean removeStateChangeListener(String packageName, PluginStateChangeListener listener) {
        return InstallManager.getInstance(appContext).unregisterStateListener(packageName, listener);
    }

    public boolean startInstall(String packageName, PluginInstallCallback callback) {
        return startInstall(packageName, true, callback);
    }

    /**
     * @param isManual whether the user asked for it (installed in front) rather than the center
     */
    public boolean startInstall(String packageName, boolean isManual, PluginInstallCallback callback) {
        InstallOption option = new InstallOption();
        // With isManual true the option gets FRONT_INSTALL_PLUGIN and MANUAL_RESUME_PLUGIN, and
        // with false it gets SILENT_INSTALL_PLUGIN and AUTO_RESUME_PLUGIN. The silent and auto
        // fields mirror the main ones, so code that reads either field sees the same choice.
        option.installType = isManual ? InstallType.FRONT_INSTALL_PLUGIN : InstallType.SILENT_INSTALL_PLUGIN;
        option.silentInstallType = option.installType;
        option.resumeType = isManual ? ResumeType.MANUAL_RESUME_PLUGIN : ResumeType.AUTO_RESUME_PLUGIN;
        option.autoResumeType = option.resumeType;
        return InstallManager.getInstance(appContext).startInstall(packageName, option, callback);
    }

    public boolean pauseInstall(String packageName) {
        return pauseInstall(packageName, true);
    }

    public boolean pauseInstall(String packageName, boolean isManual) {
        InstallOption option = new InstallOption();
        // Both pause fields get the same value, as startInstall does for the install and resume
        // types.
        option.pauseType = isManual ? PauseType.MANUAL_PAUSE_PLUGIN : PauseType.AUTO_PAUSE_PLUGIN;
        option.autoPauseType = option.pauseType;
        return InstallManager.getInstance(appContext).pauseInstall(packageName, option);
    }

    public boolean cancelInstall(String packageName) {
        return cancelInstall(packageName, true);
    }

    public boolean cancelInstall(String packageName, boolean isManual) {
        InstallOption option = new InstallOption();
        // Only the cancel type is set; every other field keeps InstallOption's default.
        option.autoCancelType = isManual ? AutoCancelType.MANUAL_CANCEL_PLUGIN : AutoCancelType.AUTO_CANCEL_PLUGIN;
        return InstallManager.getInstance(appContext).cancelInstall(packageName, option);
    }

    public boolean uninstall(String packageName, PluginUninstallCallback callback) {
        return uninstall(packageName, true, callback);
    }

    /**
     * @param isManual whether the user asked for it rather than the center's clean-up
     */
    public boolean uninstall(String packageName, boolean isManual, PluginUninstallCallback callback) {
        UninstallOption option = new UninstallOption();
        // A false isManual marks the removal as the center's clean-up rather than the user's.
        option.type = isManual ? PluginUninstallType.MANUAL_UNINSTALL_PLUGIN : PluginUninstallType.CLEANUP_UNINSTALL_PLUGIN;
        return InstallManager.getInstance(appContext).uninstallPlugin(packageName, option, callback);
    }

    /**
     * @return the installed version of the plugin, or -1 when it is not installed
     */
    public long getInstalledVersion(String packageName) {
        // Read from the package's PluginCache entry rather than through InstallManager.
        return PluginCache.getInstance(packageName).getInstallVersion(appContext);
    }
}
