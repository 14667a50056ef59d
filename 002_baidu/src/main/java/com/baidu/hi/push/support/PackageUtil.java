/*
 * Derives the comma-separated IM version from the app's versionName, keeping every part but the
 * last and replacing that one with 0.
 */
package com.baidu.hi.push.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.hi.utils.LogUtil;

public class PackageUtil {

    public static String getImVersion(Context context) {
        String versionImName = "7,6,2,0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName.replace('.', ',');
            int lastComma = versionName.lastIndexOf(',');
            if (lastComma != -1) {
                versionImName = versionName.substring(0, lastComma) + ",0";
            }
        } catch (PackageManager.NameNotFoundException ex) {
            LogUtil.e("PackageUtil", "getIMVersion PackageManager.NameNotFoundException", ex);
        }
        return versionImName;
    }
}
