/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAPackageManager, it knows no plugins: nothing is
 * installed, and every load reports failure to its callback.
 */
package com.baidu.megapp.api;

import android.content.Context;

/**
 * Gets a plugin's application context; errorCode 0 means it loaded.
 */
public interface INewGetContextCallBack {
    /**
     * On failure, errorCode is nonzero and context is null;
     * TargetActivator.loadAndApplicationContext always passes ERROR_NOT_INSTALLED (-1) with null.
     */
    void onGetTargetApplicationContext(int errorCode, Context context);
}
