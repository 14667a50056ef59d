/*
 * Forwards the app name and version lookups to com.baidu.hi.utils.AppInfoUtil.
 */
package com.baidu.hi.utils;

import android.content.Context;

/**
 * The app's name and version.
 */
public class AppUtils {

    public static String getAppName(Context context) {
        // The full name is needed: inside this class AppInfoUtil means the nested class, which has
        // no getAppName.
        return com.baidu.hi.utils.AppInfoUtil.getAppName(context);
    }

    public static class AppInfoUtil {
        public static String getAppVersion(Context context) {
            return com.baidu.hi.utils.AppInfoUtil.getAppVersion(context);
        }
    }
}
