/*
 * Answers yes/no install questions for one plugin package, chosen by the integer type passed to
 * checkCondition. Types 2, 3 and 4 all come down to whether the package's plugin group currently
 * has a download plugin, looked up again on every call. Types 1 and 5 are always true, and any
 * other type gives false.
 */
package com.baidu.searchbox.aps.center.install.manager;

import android.content.Context;

import com.baidu.searchbox.aps.base.manager.PluginGroupManager;

/**
 * 通用条件判断帮助类
 */
public final class InstallConditionChecker {

    private Context appContext;
    private String packageName;

    public InstallConditionChecker(Context context, String packageName) {
        // Keeps the application context instead of the caller's context, so holding this checker
        // does not keep an Activity alive.
        this.appContext = context.getApplicationContext();
        this.packageName = packageName;
    }

    private boolean checkNeedRestart() {
        return hasDownloadPlugin();
    }

    private boolean checkHasDownload() {
        return hasDownloadPlugin();
    }

    /**
     * 检测当前插件是否允许sdk的静默安装功能，这里始终返回true
     */
    private boolean checkSilentInstall() {
        return true;
    }

    private boolean checkAutoPause() {
        return hasDownloadPlugin();
    }

    private boolean checkPatchDownload() {
        return true;
    }

    private boolean hasDownloadPlugin() {
        // The group is fetched again on every call, so the answer follows later changes to the
        // group's download plugin.
        if (PluginGroupManager.getPluginGroup(appContext, packageName).downloadPlugin != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据type类型返回其对应的结果，未知类型返回false
     */
    public boolean checkCondition(int type) {
        // Stays false for any type outside 1 to 5, for example checkCondition(0) or
        // checkCondition(6).
        boolean result = false;
        switch (type) {
            case 1:
                result = checkSilentInstall();
                break;
            case 2:
                result = checkNeedRestart();
                break;
            case 3:
                result = checkAutoPause();
                break;
            case 4:
                result = checkHasDownload();
                break;
            case 5:
                result = checkPatchDownload();
                break;
            default:
                break;
        }
        return result;
    }
}
