/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAPackageManager, it knows no plugins: nothing is
 * installed, and every load reports failure to its callback.
 */
package com.baidu.megapp.api;

/**
 * Told when loading a plugin ends; errorCode 0 means it loaded.
 */
public interface INewTargetLoadedCallBack {
    /**
     * packageName echoes the one requested, so one callback can tell several loads apart;
     * TargetActivator.loadTarget reports ERROR_NOT_INSTALLED.
     */
    void onTargetLoaded(String packageName, int errorCode);
}
