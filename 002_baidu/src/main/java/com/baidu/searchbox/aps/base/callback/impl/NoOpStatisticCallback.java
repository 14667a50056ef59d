/*
 * Implements every StatisticCallback method as a stub that ignores all of its arguments and
 * returns false, so this class records no download, install, uninstall or invoke statistics and
 * keeps no state between calls.
 */
package com.baidu.searchbox.aps.base.callback.impl;

import android.content.Context;

import com.baidu.searchbox.aps.base.callback.StatisticCallback;

public class NoOpStatisticCallback implements StatisticCallback {

    @Override
    public boolean addDownloadStatisticInHost(Context context, int cmd, String pluginId,
                                               long costTime, String hostVersion) {
        // No argument is read here or in the other methods, so null Context, pluginId or params
        // values cause no error.
        return false;
    }

    @Override
    public boolean addDownloadStartStatisticInHost(Context context, int cmd, String pluginId, long costTime) {
        return false;
    }

    @Override
    public boolean addCheckDownloadApkStatisticInHost(Context context, int cmd, String pluginId,
                                                       long costTime, String hostVersion, long errorCode) {
        return false;
    }

    @Override
    public boolean addInstallStatisticInHost(Context context, int cmd, String pluginId, String extra, long costTime) {
        return false;
    }

    @Override
    public boolean addUninstallStatisticInHost(Context context, int cmd, String pluginId, long errorCode) {
        return false;
    }

    @Override
    public boolean addInvokePluginStatisticInHost(Context context, int cmd, String pluginId,
                                                   String methodName, String resultCode, int invokeCmd, Object[] params, boolean checkHasResult, long costTime) {
        return false;
    }

    /**
     * This is the only method without a Context parameter; like the rest, it returns false without
     * using its arguments.
     */
    @Override
    public boolean addInstallPluginSpeedStatisticInHost(String netStatus, String preload, String installFrom, long time, boolean success, boolean isVersionCompare) {
        return false;
    }

    @Override
    public boolean addInvokePluginSpeedStatisticInHost(Context context, long time, String eventId,
                                                        String resultCode, String extra, boolean checkHasResult, int context_hashCode, long _classLoaderExists) {
        return false;
    }
}
