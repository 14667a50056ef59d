/*
 * Answers the app's version name by passing the caller's context to PackageInfoUtil.
 */
package com.baidu.hi.utils;

import android.content.Context;

/**
 * The app's version name.
 */
public class AppVersionUtil {

    public static String getAppVersion(Context context) {
        return PackageInfoUtil.getVersionName(context);
    }
}
