/*
 * Callback interface that an install uses to report, per package, either success or a failure with
 * its type and message.
 */
package com.baidu.megapp.install;

/**
 * Told how a plugin apk's install ended.
 */
public interface IInstallCallBack {

    void onPacakgeInstalled(String packageName);

    /**
     * @param errorType what kind of failure
     * @param msg       more about it
     */
    void onPackageInstallFail(String packageName, String errorType, String msg);
}
