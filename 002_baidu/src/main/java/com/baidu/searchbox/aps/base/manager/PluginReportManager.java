/*
 * Turns the plugin engine's install, download, uninstall and invoke events into calls on the
 * host's statistics callback, and times install flows in between. One process-wide instance holds
 * two maps of start times. reportFlow and reportPart write them, while report(int, String) and
 * reportFlowEnd read them to get durations or start times. The callback is resolved once by
 * reflection and falls back to a no-op, so a missing or unloadable class only turns reporting off.
 */
package com.baidu.searchbox.aps.base.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.callback.StatisticCallback;
import com.baidu.searchbox.aps.base.callback.impl.NoOpStatisticCallback;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the plugin engine's figures to the host's StatisticCallback, the class named in the
 * manifest meta-data "aps.plugin.callback.statistic" (without one, nothing is recorded). An
 * install flow is timed from "start_flow" to its end; each part ("plugin_download",
 * "plugin_install") from its "start_part" to its "end_part".
 */
public final class PluginReportManager {

    private static final String TAG = "PluginReportManager";

    private static PluginReportManager sInstance;

    private final Context appContext;

    private StatisticCallback statisticCallback;

    /** Start time of each running flow, by package. */
    private final Map<String, Long> flowStarts = new HashMap<String, Long>();

    /** Start time of each running part, by part and package. */
    private final Map<String, Long> partStarts = new HashMap<String, Long>();

    private PluginReportManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity; a
        // context without one is kept as given.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used, and later contexts are ignored.
     */
    public static synchronized PluginReportManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginReportManager(context);
        }
        return sInstance;
    }

    private synchronized StatisticCallback getStatisticCallback() {
        if (statisticCallback == null) {
            ApplicationInfo ai = PluginManager.getApplicationInfoWithMetaData();
            if (ai != null && ai.metaData != null) {
                String clsName = ai.metaData.getString("aps.plugin.callback.statistic");
                if (!TextUtils.isEmpty(clsName)) {
                    try {
                        // The class needs a public no-argument constructor. Any failure here
                        // leaves the field null, which selects the no-op below.
                        statisticCallback = (StatisticCallback) Class.forName(clsName).newInstance();
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (statisticCallback == null) {
                // The fallback is cached too, so the meta-data is read and reflection is tried
                // only once per process.
                statisticCallback = new NoOpStatisticCallback();
            }
        }
        return statisticCallback;
    }

    private String hostVersion() {
        return String.valueOf(CommonUtils.getAppVersion(appContext));
    }

    /**
     * A call into a plugin: its result type, the method, who called and how.
     */
    public void report(int type, String packageName, String methodName, String from, int flag, Object[] args,
            boolean isSync) {
        // Arguments go to the callback by position: from as resultCode, flag as invokeCmd, isSync
        // as checkHasResult, and a cost of 0.
        getStatisticCallback().addInvokePluginStatisticInHost(appContext, type, packageName, methodName, from,
                flag, args, isSync, 0);
    }

    /**
     * A finished download, 1 in the foreground, 2 in the background; its time is that of the
     * "plugin_download" part so far.
     */
    public void report(int type, String packageName) {
        Long start;
        synchronized (this) {
            // The part start is only read, not removed, so this call must come before reportPart's
            // end_part for the same package. After end_part, or with no start_part, the cost is 0.
            // A part started at 1000 and reported at 4500 costs 3500 ms.
            start = partStarts.get(partKey("plugin_download", packageName));
        }
        long cost = start == null ? 0 : System.currentTimeMillis() - start;
        getStatisticCallback().addDownloadStatisticInHost(appContext, type, packageName, cost, hostVersion());
    }

    /**
     * The check of a downloaded file: 0 passed, else what failed; with the package name and
     * version the file really holds, when known.
     */
    public void reportPackageCheck(int code, String packageName, String filePackageName, long fileVersion) {
        // The file's package name and version fill the callback's hostVersion and errorCode slots,
        // and the current time fills its costTime.
        getStatisticCallback().addCheckDownloadApkStatisticInHost(appContext, code, packageName,
                System.currentTimeMillis(), filePackageName, fileVersion);
    }

    /**
     * An install: 1 succeeded, 2 failed.
     */
    public void reportInstall(int result, String packageName, String extra) {
        getStatisticCallback().addInstallStatisticInHost(appContext, result, packageName, extra,
                System.currentTimeMillis());
    }

    /**
     * An uninstall: 1 by the user, 2 automatic, 3 a cleanup.
     */
    public void reportUninstall(int type, String packageName) {
        getStatisticCallback().addUninstallStatisticInHost(appContext, type, packageName, 0);
    }

    /**
     * An install that failed for good (type says at which step), with what is known of it.
     */
    public void reportError(int type, String packageName, String info) {
        // Sent as a failed install (command 2) with the type folded into extra: type 3 and info
        // "io" give "Error Type: 3 | io".
        getStatisticCallback().addInstallStatisticInHost(appContext, 2, packageName,
                "Error Type: " + type + " | " + info, System.currentTimeMillis());
    }

    /**
     * Something that befell an install without ending it in failure (a cancel, a restart needed).
     */
    public void reportEvent(int type, String packageName, String info) {
        // Nothing reaches the host; the event is only logged, and only in debug builds.
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "reportEvent: type=" + type + " packageName=" + packageName + " info=" + info);
        }
    }

    /**
     * "start_flow" starts timing a package's install flow; "cancel_flow" drops it.
     */
    public synchronized void reportFlow(String flow, String packageName) {
        if ("start_flow".equals(flow)) {
            // A second start_flow for the package restarts the timing; other flow strings are
            // ignored.
            flowStarts.put(packageName, System.currentTimeMillis());
        } else if ("cancel_flow".equals(flow)) {
            flowStarts.remove(packageName);
            // Both part starts are dropped too, so a later flow does not time against this flow's
            // stale start.
            partStarts.remove(partKey("plugin_download", packageName));
            partStarts.remove(partKey("plugin_install", packageName));
        }
    }

    /**
     * "start_part" starts timing a part of the flow, "end_part" ends it.
     */
    public synchronized void reportPart(String event, String part, String packageName) {
        String key = partKey(part, packageName);
        if ("start_part".equals(event)) {
            partStarts.put(key, System.currentTimeMillis());
        } else if ("end_part".equals(event)) {
            // Because the start is removed, a repeated end_part, or one with no start_part, only
            // skips the log; unknown events are ignored.
            Long start = partStarts.remove(key);
            if (BaseConfiger.isDebug() && start != null) {
                Log.d(TAG, part + " of " + packageName + " took " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    /**
     * Ends a successful install flow and reports when it started, over which network and whether
     * the whole file or a patch was downloaded.
     */
    public void reportFlowEnd(String flow, String packageName, boolean isWifi, boolean isFullDownload) {
        Long start;
        synchronized (this) {
            // The start is taken and removed under the lock, and the host is called outside it. A
            // second call, or one without start_flow, reports nothing.
            start = flowStarts.remove(packageName);
        }
        if (start == null) {
            return;
        }
        getStatisticCallback().addInstallPluginSpeedStatisticInHost(packageName, hostVersion(),
                (isWifi ? "wifi" : "mobile") + "|" + (isFullDownload ? "full" : "patch"), start, true, false);
    }

    private static String partKey(String part, String packageName) {
        // Part plugin_download for package com.a gives "plugin_download|com.a", so each part of
        // each package gets its own entry.
        return part + "|" + packageName;
    }
}
