package com.baidu.hi.utils;

import android.content.Context;

/**
 * The app's name and version as the user sees them.
 */
public class AppInfoUtil {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion(Context context) {
        return PackageInfoUtil.getVersionName(context);
    }
}
