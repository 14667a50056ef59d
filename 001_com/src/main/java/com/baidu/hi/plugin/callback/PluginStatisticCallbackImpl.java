package com.baidu.hi.plugin.callback;

import android.content.Context;

import com.baidu.hi.plugin.utils.PluginStatUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.searchbox.aps.base.callback.StatisticCallback;

/**
 * Every method logs its arguments joined by "|" and returns false; only start download, download,
 * install and invoke also count an event.
 */
public class PluginStatisticCallbackImpl implements StatisticCallback {
    private static final String TAG = "PluginStatisticCallbackImpl";

    /**
     * 统计 check 过程
     * int errorCode
     * String pkg
     * long startTime = 时间戳
     * String expectedVersion
     * long waitTime
     */
    @Override
    public boolean addCheckDownloadApkStatisticInHost(
            Context context, int errorCode, String pkg, long startTime, String expectedVersion, long waitTime) {
        // waitTime and expectedVersion are only logged, never counted.
        LogUtil.APSD(TAG, "--- PluginStatisticCallbackImpl.addCheckDownloadApkStatisticInHost ---"
                + errorCode + "|" + pkg + "|" + startTime + "|" + expectedVersion + "|" + waitTime);
        return false;
    }

    /**
     * 统计下载开始过程
     * int errorCode
     * String pkg
     * long startTime = 时间戳
     */
    @Override
    public boolean addDownloadStartStatisticInHost(
            Context context, int errorCode, String pkg, long startTime) {
        LogUtil.APSD(TAG, "--- PluginStatisticCallbackImpl.addDownloadStartStatisticInHost ---"
                + errorCode + "|" + pkg + "|" + startTime);
        // Counts under the event name "start_download_plugin" with pkg as the value, whatever
        // errorCode is, so failed starts are counted too.
        PluginStatUtil.countPluginEvent(context, "start_download_plugin", pkg);
        return false;
    }

    /**
     * 统计下载过程
     * int errorCode
     * String pkg
     * long startTime = 时间戳
     * String expectedVersion
     */
    @Override
    public boolean addDownloadStatisticInHost(Context context, int errorCode, String pkg, long startTime,
                                              String expectedVersion) {
        LogUtil.APSD(TAG, "--- PluginStatisticCallbackImpl.addDownloadStatisticInHost ---"
                + errorCode + "|" + pkg + "|" + startTime + "|" + expectedVersion);
        // Counted as "download_plugin" on every call, with errorCode ignored.
        PluginStatUtil.countPluginEvent(context, "download_plugin", pkg);
        return false;
    }

    /**
     * 统计安装 speed 过程
     * String pkg
     * String version
     * String flag
     * long startTime
     * boolean isSucc 是否成功
     */
    @Override
    public boolean addInstallPluginSpeedStatisticInHost(String pkg, String version, String flag, long startTime,
                                                        boolean isSucc, boolean onlyiUpdateInsSucc) {
        // No context is passed to this method, so only a log line is written and no event is
        // counted.
        LogUtil.APSD(TAG, "--- PluginStatisticCallbackImpl.addInstallPluginSpeedStatisticInHost ---"
                + pkg + "|" + version + "|" + flag + "|" + startTime + "|" + isSucc + "|" + onlyiUpdateInsSucc);
        return false;
    }

    /**
     * 安装结束统计
     * int errorCode
     * String pkg
     * long startTime = 时间戳
     * String expectedVersion
     */
    @Override
    public boolean addInstallStatisticInHost(Context context,
                                             int errorCode, String pkg, String expectedVersion, long startTime) {
        LogUtil.APSD(TAG, "--- PluginStatisticCallbackImpl.addInstallStatisticInHost ---"
                + errorCode + "|" + pkg + "|" + expectedVersion + "|" + startTime);
        // Counted as "install_plugin" for both successful and failed installs, since errorCode is
        // not checked.
        PluginStatUtil.countPluginEvent(context, "install_plugin", pkg);
        return false;
    }

    /**
     * 拉活 speed 统计
     * String pkg
     * String version
     * long startTime
     * boolean isSucc 是否成功
     */
    @Override
    public boolean addInvokePluginSpeedStatisticInHost(
            Context context, long startTime, String pkg, String action, String version, boolean isSucc, int errorCode,
            long tS) {
        // Both startTime and tS are only logged; no duration is worked out from them.
        LogUtil.APSD(TAG, "--- PluginStatisticCallbackImpl.addInvokePluginSpeedStatisticInHost ---"
                + startTime + "|" + pkg + "|" + action + "|" + version + "|" + isSucc + "|" + errorCode + "|" + tS);
        return false;
    }

    /**
     * 拉活统计
     * int errorCode
     * String pkg
     * String expectedVersion
     * String action
     * int invokeType
     * Object[] checkResults
     * long waitTime
     */
    @Override
    public boolean addInvokePluginStatisticInHost(
            Context context, int errorCode, String pkg, String expectedVersion, String action, int invokeType,
            Object[] checkResults, boolean hasSuccessMethod, long waitTime) {
        // checkResults is left out of the log line, while every other argument is included.
        LogUtil.APSD(TAG, "--- PluginStatisticCallbackImpl.addInvokePluginStatisticInHost ---"
                + errorCode + "|" + pkg + "|" + expectedVersion + "|" + action + "|" + invokeType + "|"
                + hasSuccessMethod + "|" + waitTime);
        // Counted as "invoke_plugin" whatever errorCode and hasSuccessMethod are.
        PluginStatUtil.countPluginEvent(context, "invoke_plugin", pkg);
        return false;
    }

    /**
     * 卸载结束统计
     * int errorCode
     * String pkg
     * long startTime = 时间戳
     */
    @Override
    public boolean addUninstallStatisticInHost(Context context, int errorCode, String pkg, long startTime) {
        LogUtil.APSD(TAG, "--- PluginStatisticCallbackImpl.addUninstallStatisticInHost ---"
                + errorCode + "|" + pkg + "|" + startTime);
        // Uninstalls are logged but never counted.
        return false;
    }
}
