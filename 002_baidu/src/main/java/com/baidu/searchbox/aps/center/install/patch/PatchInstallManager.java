/*
 * Keeps one PatchInstallInfo per package name in a map guarded by the instance lock.
 * prepareDownload creates the entry, and removeInfo or removeInstalledInfo drops it.
 * prepareDownload picks a patch or full url from the package's PluginGroup, checks the network,
 * records the entry and starts the download through PluginDownloadManager. The download callback
 * runs later and reaches the package's PluginInstallController through InstallStateManager, while
 * progress goes to InstallStateManager directly. The controller must therefore already exist when
 * the download ends, or the ending event is dropped.
 */
package com.baidu.searchbox.aps.center.install.patch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.center.install.manager.InstallState;
import com.baidu.searchbox.aps.center.install.manager.InstallStateManager;
import com.baidu.searchbox.aps.center.install.manager.PluginInstallController;
import com.baidu.searchbox.aps.center.install.type.InstallType;
import com.baidu.searchbox.aps.center.install.type.PatchDownloadType;
import com.baidu.searchbox.aps.download.DownloadCallback;
import com.baidu.searchbox.aps.download.PluginDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a plugin's new version, as a patch against the installed apk or as the full apk,
 * and keeps where each package's download is until it is installed or dropped. The download's
 * end moves the package's install state machine on: to install (30, or 31 for a silent
 * install), or to retry (12).
 */
public final class PatchInstallManager {

    /** The download is a patch. */
    public static final int DOWNLOAD_TYPE_PATCH = 2;
    /** The download is the full apk. */
    public static final int DOWNLOAD_TYPE_FULL = 1;

    /** Status of a download running or paused. */
    public static final int STATUS_DOWNLOADING = 1;
    /** Status of a full apk downloaded after a patch could not be used. */
    public static final int STATUS_FULL_DOWNLOADED = 2;

    /**
     * One package's download.
     */
    public static class PatchInstallInfo {
        public String packageName;
        public String downloadUrl;
        public String filePath;
        public int downloadType;
        public int status;
        public long versionCode;
    }

    private static PatchInstallManager sInstance;

    private final Context appContext;
    /**
     * Keyed by package name, so a new prepareDownload for a package replaces that package's
     * earlier entry.
     */
    private final Map<String, PatchInstallInfo> infos = new HashMap<>();

    private PatchInstallManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized PatchInstallManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PatchInstallManager(context);
        }
        return sInstance;
    }

    /**
     * @return the host of the url, which names the file's source, or null
     */
    public static String getSourceKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    public synchronized PatchInstallInfo getPatchInstallInfo(String packageName) {
        return infos.get(packageName);
    }

    /**
     * Forgets the download and removes its file.
     */
    public synchronized void removeInfo(PatchInstallInfo info) {
        infos.remove(info.packageName);
        // The entry is forgotten first, then the download is cancelled by its url through
        // PluginDownloadManager.
        PluginDownloadManager.getInstance(appContext).cancelDownload(info.downloadUrl);
    }

    /**
     * Forgets a download whose plugin is now installed; its file is no longer needed.
     */
    public synchronized void removeInstalledInfo(PatchInstallInfo info) {
        infos.remove(info.packageName);
        // An entry whose filePath was never set has no file to delete.
        if (!TextUtils.isEmpty(info.filePath)) {
            new File(info.filePath).delete();
        }
    }

    /**
     * Starts (or resumes) the download of the package's new version.
     *
     * @return 1 when the download runs, -1 when there is nothing to download, -4 without a
     * network, -5 when a silent install waits for wifi
     */
    public int prepareDownload(final String packageName, final InstallState state) {
        // downloadPlugin is the version to fetch; with no group, or no such plugin in it, there is
        // nothing to download and -1 is returned.
        PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(appContext, packageName);
        Plugin plugin = group == null ? null : group.downloadPlugin;
        if (plugin == null) {
            return -1;
        }
        // A patch needs all three: the state asks for one, the plugin has a patch url, and an
        // installed plugin exists to patch against. Otherwise the full apk url is used, so a first
        // install, which has no installPlugin, always takes downloadUrl.
        boolean patch = state.patchDownloadType == PatchDownloadType.PATCH_DOWNLOAD_PLUGIN
                && !TextUtils.isEmpty(plugin.patchUrl) && group.installPlugin != null;
        String url = patch ? plugin.patchUrl : plugin.downloadUrl;
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        // The connection check comes first, so with no network a silent install returns -4, not
        // -5.
        if (!CommonUtils.isNetworkConnected(appContext)) {
            return -4;
        }
        if (state.silentInstallType == InstallType.SILENT_INSTALL_PLUGIN
                && !CommonUtils.isWifiNetworkConnected(appContext)) {
            return -5;
        }
        // The entry is built only after every check passes, so a failed prepare leaves any earlier
        // entry in place.
        final PatchInstallInfo info = new PatchInstallInfo();
        info.packageName = packageName;
        info.downloadUrl = url;
        info.downloadType = patch ? DOWNLOAD_TYPE_PATCH : DOWNLOAD_TYPE_FULL;
        info.status = state.patchDownloadType == PatchDownloadType.PATCH_DOWNLOAD_PLUGIN
                ? STATUS_DOWNLOADING : STATUS_FULL_DOWNLOADED;
        info.versionCode = plugin.version;
        File dir = new File(appContext.getFilesDir(), "aps/download");
        dir.mkdirs();
        // The name carries package and version, so package p at version 7 as a patch becomes
        // aps/download/p_7.patch under the files dir, and two versions never share a file.
        File file = new File(dir, packageName + "_" + plugin.version + (patch ? ".patch" : ".apk"));
        info.filePath = file.getAbsolutePath();
        // Only the map write takes the instance lock; the checks and the download start run
        // outside it.
        synchronized (this) {
            infos.put(packageName, info);
        }
        PluginDownloadManager.getInstance(appContext).startDownload(url, file, new DownloadCallback() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onCancel(String url) {
            }

            @Override
            public void onFailed(String url, String msg) {
                // A failed download moves the package's state machine on with event 12.
                applyStage(packageName, 12);
            }

            @Override
            public void onSuccess(String url, File file, int downloadedSize, int totalSize, int speed) {
                // The file the download manager reports replaces the planned path. hasDownload is
                // set before the event is applied, so whatever handles event 30 or 31 already
                // finds it true.
                info.filePath = file.getAbsolutePath();
                state.hasDownload = true;
                applyStage(packageName,
                        state.silentInstallType == InstallType.SILENT_INSTALL_PLUGIN ? 31 : 30);
            }

            @Override
            public void onPause(String url, int downloadedSize, int totalSize, int speed) {
            }

            @Override
            public void onProgress(String url, int downloadedSize, int totalSize, int speed) {
                // Each progress report goes straight to InstallStateManager for this package.
                InstallStateManager.getInstance(appContext).notifyStateDetail(packageName, downloadedSize,
                        totalSize, speed);
            }
        });
        // 1 means only that the download was started; how it ends arrives later through the
        // callbacks.
        return 1;
    }

    private void applyStage(String packageName, int event) {
        PluginInstallController controller = InstallStateManager.getInstance(appContext).getStageController(packageName);
        // With no controller registered for the package, the event is ignored.
        if (controller != null) {
            controller.applyStage(event);
        }
    }
}
