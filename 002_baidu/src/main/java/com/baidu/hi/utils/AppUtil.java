/*
 * Gives the app's user-visible name by delegating to AppInfoUtil.getAppName.
 */
package com.baidu.hi.utils;

import android.content.Context;

/**
 * The app's name.
 */
public class AppUtil {

    public static String getAppName(Context context) {
        return AppInfoUtil.getAppName(context);
    }
}
