/*
 * Stand-in for the crash reporting SDK's CrabSDK (com.baidu.crabsdk), which can't be had here.
 * The SDK uploads crashes to a service that this machine can't reach: this one installs no crash
 * handler, collects nothing and uploads nothing.
 */
package com.baidu.crabsdk;

import android.app.Activity;
import android.app.Application;

public final class CrabSDK {

    private CrabSDK() {
    }

    public static void init(Application application, String appKey) {
    }

    public static void setEnableLog(boolean enable) {
    }

    public static void setCollectScreenshot(boolean collect) {
    }

    public static void openNativeCrashHandler() {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setUsersCustomKV(String key, String value) {
    }

    public static void setUserName(String userName) {
    }

    public static void setUid(String uid) {
    }
}
