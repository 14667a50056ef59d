/*
 * Receives per-package install events: start, progress, result and error, the last two with an
 * error level, error code and extra value.
 */
package com.baidu.searchbox.aps.center.install.facade;

public interface InstallStateCallback{

    void onInstallStart(String packageName);
    
    void onInstallProgress(String packageName, int progress);
    
    void onInstallResult(String packageName,int errorLevel,int errorCode,int extro);

    void onInstallError(String packageName, int errorLevel, int errorCode, int extro);
}
