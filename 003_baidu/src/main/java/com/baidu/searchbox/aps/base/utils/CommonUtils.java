/*
 * Static helpers for the plugin framework: closing streams, checking network state, reading the
 * host version, running work on the main thread, starting activities, hex encoding and file MD5
 * hashing. Failures are caught and not rethrown; stack traces print only when
 * BaseConfiger.isDebug() is true, and callers get null, false or -1 instead. The host version code
 * is cached in a static field after the first successful lookup. The version offset and the
 * main-thread Handler both come from PluginManager. toMd5 uses toHexString to format its result
 * and closeSafely to release its stream.
 */
package com.baidu.searchbox.aps.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.PluginManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    /**默认主Host版本号*/
    public static final int DEFAULT_HOST_VERSION = -1;

    /**默认的long参数值*/
    private static final long DEFAULT_LONG_VALUE = -1;

    /**
     * Read chunk size used by toMd5 when streaming a file into the digest.
     */
    private static final int FILE_STREAM_BUFFER_SIZE = 8192;

    /**
     * Stays at -1 until a package lookup succeeds, so a failed lookup is tried again on the next
     * call.
     */
    private static int sHostVersion = DEFAULT_HOST_VERSION;

    /**
     * 安全关闭Closeable流
     *
     * @param stream 要关闭的流
     */
    public static void closeSafely(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                if (BaseConfiger.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取有效已连接上的网络实例，null情况请注意处理空指针异常
     *
     * @param context 上下文
     * @return 可用的已连接上的网络实例
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 获取当前主Host的版本号
     *
     * @param context 宿主Context
     * @return 宿主版本号加上{@link PluginManager#sVersionDiff}
     */
    public static int getAppVersion(Context context) {
        // Cached path: with versionCode 100 and sVersionDiff 5 this returns 105 without querying
        // the PackageManager.
        if (sHostVersion != DEFAULT_HOST_VERSION) {
            return sHostVersion + PluginManager.sVersionDiff;
        }

        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // If the package is not found, the cache stays -1 and the method returns -1 plus
            // sVersionDiff.
            sHostVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }

        return sHostVersion + PluginManager.sVersionDiff;
    }


    /**
     * 判断是否当前网络处于连接状态
     *
     * @param context 上下文
     * @return 是否有效连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A null context, a missing ConnectivityManager or no active network all yield null here,
        // and so return false.
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前是否使用Wi-Fi网络连接
     *
     * @param context 上下文
     * @return 是否已连上Wi-Fi
     */
    public static boolean isWifiNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null && networkInfo.isAvailable()) {
            // Any other active network type, such as mobile data, gives false.
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * 创建指定名称的{@link Thread}
     *
     * @param r 线程Runnable
     * @param name 线程名称
     * @return a new instance of {@link Thread}
     */
    public static Thread newThread(Runnable r, String name) {
        // The prefix marks framework threads, so "download" becomes "APS_download".
        name = "APS_" + name;
        return new Thread(r, name);
    }

    /**
     * 将Runnable提交到UI主线程上执行
     *
     * @param r Runnable
     */
    public static void runOnUiThread(Runnable r) {
        // Off the main thread the Runnable is queued on the main Handler; on the main thread it
        // runs synchronously, before this method returns.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            PluginManager.getMainHandler().post(r);
        } else {
            r.run();
        }
    }

    /**
     * 将Runnable提交到UI主线程上执行
     *
     * @param r Runnable
     * @param delayMillis 延迟时间
     */
    public static void runOnUiThread(Runnable r, long delayMillis) {
        // A delay of zero or less falls back to immediate dispatch, which runs inline when already
        // on the main thread.
        if (delayMillis > 0) {
            PluginManager.getMainHandler().postDelayed(r, delayMillis);
        } else {
            runOnUiThread(r);
        }
    }

    /**
     * 显示Toast消息框
     *
     * @param msg 消息内容
     * @param duration 时长
     */
    public static void showToast(String msg, int duration) {
        ToastRunnable toastRunnable = new ToastRunnable(msg, duration);
        // The toast is always posted to the main Handler, even when the caller is already on the
        // main thread.
        PluginManager.getMainHandler().post(toastRunnable);
    }

    /**
     * 安全启动Activity
     *
     * @param context 上下文
     * @param intent 启动Intent
     * @return 是否启动成功
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        return startActivitySafely(context, intent, false);
    }

    /**
     * 安全启动Activity
     *
     * @param context 上下文
     * @param intent 启动Intent
     * @param forceNewTask 是否强制为NEW_TASK模式
     * @return 是否启动成功
     */
    public static boolean startActivitySafely(Context context, Intent intent,
                                              boolean forceNewTask) {
        boolean res = false;
        // A non-Activity context such as the application context has no task to launch into, so
        // NEW_TASK is needed; this changes the caller's Intent object.
        if (forceNewTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Only ActivityNotFoundException and SecurityException become a false result; any other
        // exception reaches the caller.
        try {
            context.startActivity(intent);
            res = true;
        } catch (ActivityNotFoundException e) {
            res = false;
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            res = false;
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param bytes 字节数组
     * @param separator 字节分离符
     * @param uppercase 是否转换为大写
     * @return 十六进制字符串
     */
    public static String toHexString(byte[] bytes, String separator, boolean uppercase) {

        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps negative bytes into the range 0 to 255, so (byte) -1 becomes
            // "ff" instead of "ffffffff".
            String hex = Integer.toHexString(b & 0xFF);
            if (uppercase) {
                hex = hex.toUpperCase();
            }

            // Pads single-digit values so every byte takes two characters; 0x0A gives "a", which
            // becomes "0a".
            if (hex.length() == 1) {
                hexString.append('0');
            }

            // The separator follows every byte, including the last, so {0x01, 0xAB} with ":" gives
            // "01:ab:"; an empty array gives "".
            hexString.append(hex).append(separator);
        }
        return hexString.toString();
    }

    /**
     * 将数字字符串转换为long，转换失败返回{@link #DEFAULT_LONG_VALUE}
     *
     * @param str 数字字符串
     * @return 解析后的长整数
     */
    public static long toLong(String str) {
        // A null or empty string, or one that fails to parse, returns -1, which callers can't tell
        // apart from a parsed "-1".
        long value = DEFAULT_LONG_VALUE;
        if (TextUtils.isEmpty(str)) {
            return value;
        }

        try {
            value = Long.valueOf(str);
        } catch (NumberFormatException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 计算文件的MD5摘要
     *
     * @param file 要计算的文件
     * @param uppercase 是否大写摘要
     * @return 文件MD5摘要，失败返回null
     */
    public static String toMd5(File file, boolean uppercase) {
        InputStream is = null;
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            is = new FileInputStream(file);
            byte buffer[] = new byte[FILE_STREAM_BUFFER_SIZE];
            int len;
            // read returns -1 at end of stream, which ends the loop once the whole file has gone
            // into the digest.
            while ((len = is.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }

            // MD5 yields 16 bytes, so the result is 32 hex characters with no separator.
            md5 = toHexString(digest.digest(), "", uppercase);
        } catch (NoSuchAlgorithmException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } finally {
            // The stream is closed on every path, and md5 stays null after any caught exception.
            closeSafely(is);
        }
        return md5;
    }
}
