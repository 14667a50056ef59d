/*
 * Reads device facts from Build, the package manager, display metrics and Environment. The
 * crash-report parts come out as key=value lines, each ending in a newline, so they can be joined
 * one after another. The storage checks all reduce to whether external storage is mounted.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.baidu.hi.HiApplication;

/**
 * The device and its screen and storage, as crash reports and layouts need them.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        // Uses the application context's current display metrics, so the width in pixels follows
        // the current orientation.
        return HiApplication.context.getResources().getDisplayMetrics().widthPixels;
    }

    /** App version, model, maker and Android version, one per line. */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        // Without a context the version lines are left out and only the device lines are written.
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sb.append("versionName=").append(info.versionName).append('\n');
                sb.append("versionCode=").append(info.versionCode).append('\n');
            } catch (PackageManager.NameNotFoundException e) {
                // When the package can't be found, only an unknown version name is written and the
                // versionCode line is skipped.
                sb.append("versionName=unknown\n");
            }
        }
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
        // sdk is the numeric API level, such as sdk=30 on Android 11.
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        return sb.toString();
    }

    /** The ROM's build name and fingerprint. */
    public static String getRomInfo() {
        return "rom=" + Build.DISPLAY + '\n' + "fingerprint=" + Build.FINGERPRINT + '\n';
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only, or removed, gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardMounted() {
        return isExternalStorageMounted();
    }

    /** Crash logs are copied to the external storage when it can be written. */
    public static boolean isExternalLogEnabled() {
        return isExternalStorageMounted();
    }
}
