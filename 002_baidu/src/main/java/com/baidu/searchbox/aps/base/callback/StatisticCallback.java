/*
 * Declares the host-side sinks for the plugin engine's figures, with cmd values chosen by the
 * caller. PluginReportManager is the caller shown here, and it ignores the returned flag.
 */
package com.baidu.searchbox.aps.base.callback;

import android.content.Context;

/**
 * Where the plugin engine hands its statistics (downloads, installs, uninstalls, calls into
 * plugins) to the host. Each method returns whether the host recorded the figure.
 */
public interface StatisticCallback {

    /**
     * The costTime that PluginReportManager passes is the milliseconds since the download part
     * started, or 0 when no part was timed.
     */
    boolean addDownloadStatisticInHost(Context context, int cmd, String pluginId, long costTime, String hostVersion);

    boolean addDownloadStartStatisticInHost(Context context, int cmd, String pluginId, long costTime);

    boolean addCheckDownloadApkStatisticInHost(Context context, int cmd, String pluginId, long costTime,
            String hostVersion, long errorCode);

    boolean addInstallStatisticInHost(Context context, int cmd, String pluginId, String extra, long costTime);

    boolean addUninstallStatisticInHost(Context context, int cmd, String pluginId, long errorCode);

    boolean addInvokePluginStatisticInHost(Context context, int cmd, String pluginId, String methodName,
            String resultCode, int invokeCmd, Object[] params, boolean checkHasResult, long costTime);

    /**
     * PluginReportManager.reportFlowEnd passes the flow's start as a clock time, not a duration,
     * together with a flag such as "wifi|full".
     */
    boolean addInstallPluginSpeedStatisticInHost(String pkg, String version, String flag, long startTime,
            boolean isSucc, boolean onlyUpdateInsSucc);

    boolean addInvokePluginSpeedStatisticInHost(Context context, long time, String eventId, String resultCode,
            String extra, boolean checkHasResult, int contextHashCode, long classLoaderExists);
}
