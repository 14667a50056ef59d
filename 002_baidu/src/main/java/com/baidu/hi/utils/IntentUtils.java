/*
 * Both methods only read state: the version name comes through PackageInfoUtil, and intent
 * availability is a package manager query made before anything is started.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The app's version name, and whether some app takes an intent.
 */
public class IntentUtils {

    public static String getVersionName(Context context) {
        return PackageInfoUtil.getVersionName(context);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // A null context or intent gives false; MATCH_DEFAULT_ONLY keeps only activities that take
        // the default category, which an implicit startActivity needs.
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
