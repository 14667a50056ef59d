/*
 * Reads facts from the running app's manifest: its label string and named meta-data values.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * android的application info相关util
 */

public class ApplicationInfoUtil {

    /**
     * labelRes is 0 when the manifest label is a literal rather than a string resource, and
     * getString then has no resource to resolve.
     */
    public static String getAppLabel(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * defaultKey is returned in three cases: the key is absent, the app has no meta-data block, or
     * the package lookup fails.
     */
    public static String getMetaDataString(Context context, String key,String defaultKey) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getString(key,defaultKey);
            } else {
                LogUtil.e("ApplicationInfoUtil","applicationInfo.metaData is null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("ApplicationInfoUtil", "getMetaDataString", e);
        }
        return defaultKey;
    }

    public static String getAppName(Context context) {
        // Same result as getAppLabel.
        return getAppLabel(context);
    }
}
