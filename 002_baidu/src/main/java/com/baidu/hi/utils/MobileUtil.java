/*
 * Static device helpers for screen size, storage state, SDK and app version, Build fields, MD5
 * hashing and a derived device identifier. Screen dimensions are read lazily from the window
 * manager and cached in static fields. getImei builds on getDeviceID, which gathers telephony and
 * secure-settings identifiers and hashes them through toMd5 and toHexString. verifyFileMd5
 * compares an expected hash against computeFileMd5, which streams the file through MD5.
 */
package com.baidu.hi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.hi.HiApplication;
import com.baidu.hi.qr.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 手机工具类
 * 
 */
public class MobileUtil {
	
	private static final String TAG = "MobileUtil";

    private static String packageName = null;
    
    /**
     * Zero means not yet measured, so each getter calls initScreenSize until a nonzero value is
     * stored.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    
    private static String cachedValue = null;

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth() {
        if (screenWidth == 0) {
            initScreenSize();
        }
        return screenWidth;
    }

    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight() {
        if (screenHeight == 0) {
            initScreenSize();
        }
        return screenHeight;
    }
    
    /**
     * Fills both cached dimensions from the default display of HiApplication.context; if no
     * WindowManager comes back they stay zero and the next getter call tries again.
     */
    private static void initScreenSize() {
        WindowManager wm = (WindowManager) HiApplication.context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * 检查SD卡是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /*
     * 获取系统版本号
     */
    public static int getSdkVersion() {
        return Integer.valueOf(android.os.Build.VERSION.SDK_INT);
    }
    
    /*
     * 获取当前应用程序版本号
     */
    static String getVersionName(Context context) {
        // Any failure is logged and the localized unknown-version string is returned instead of
        // throwing.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            return info.versionName;
        } catch (Exception e) {
            LogUtil.i(TAG, e.toString());
            return context.getResources().getString(R.string.unknown_version);
        }
    }

    /*
     * 获取ROM信息
     */
    static String getBuildInfo() {
        // Emits one name=value line per declared field of Build, read statically through
        // get(null); any exception, such as a field holding null, ends the loop and the lines
        // built so far are returned.
        StringBuilder sb = new StringBuilder();
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String name = field.getName();
                String value = field.get(null).toString();

                sb.append(name).append("=").append(value);
                sb.append("\n");
            }
        } catch (Exception e) {
            LogUtil.i(TAG, e.toString());
        }
        return sb.toString();
    }

    public static boolean verifyFileMd5(String md5, File file) throws Exception {
        String fileMd5 = computeFileMd5(file);
        // computeFileMd5 returns lowercase hex, so the comparison ignores case; a null expected
        // md5 yields false.
        if (fileMd5 != null && fileMd5.equalsIgnoreCase(md5)) {
            return true;
        }
        return false;
    }

    /**
     * Takes the 32-character hex digest from getDeviceID and returns 38 characters: HI, the first
     * half, four characters picked by an offset, then the second half, uppercased. Example: if
     * character 2 is 'a', n3 is 10 and the picks are indices 11, 19, 27 and 35 % 32 = 3.
     */
    public static String getImei(Context context) {
        String deviceID = getDeviceID(context);
        StringBuilder sb = new StringBuilder();
        sb.append("HI");
        sb.append(deviceID, 0, deviceID.length() / 2);
        char c = deviceID.charAt(2);
        int n3 = Integer.parseInt(Character.toString(c), 16);
        for (int i = 0; i < 4; i++) {
            sb.append(deviceID.charAt((n3 + (1 + i * 8)) % deviceID.length()));
        }
        sb.append(deviceID.substring(deviceID.length() / 2));
        String imei = sb.toString().toUpperCase(Locale.US);
        LogUtil.w(TAG, "imei:" + imei);
        return imei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getDeviceID(Context context) {
        String deviceId = "";
        String telNumber = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                deviceId += tm.getDeviceId();
                // The line number is read only when the reported ID equals this fixed value, and
                // is appended at the very end.
                if ("000000000000000".equals(deviceId)) {
                    telNumber += tm.getLine1Number();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /* 部分手机的getDeviceId不能工作，会返回null或者软编码的值，这里做额外处理。*/
        if (!StringUtils2.isNotEmpty(deviceId)) {
            String fallbackId = DeviceInfo.Identity.getId(context);
            if (StringUtils2.isNotEmpty(fallbackId)) {
                deviceId = fallbackId;
            } else {
                String simId = DeviceInfo.Sim.getSimId(context);
                String modelId = Build.MODEL + simId;
                if (StringUtils2.isNotEmpty(modelId)) {
                    deviceId = modelId;
                }
            }
        }
        /* 加入设备ID，进一步保证设备唯一 */
        deviceId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId += telNumber;
        return toMd5(deviceId.getBytes(), false);
    }
    
    private static String computeFileMd5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream is = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        while (true) {
            int count = is.read(buffer);
            if (count <= 0)
                break;
            md.update(buffer, 0, count);
        }
        byte[] digest = md.digest();
        // Signum 1 keeps the value positive; BigInteger drops leading zeros, so a digest starting
        // 0x0f gives 31 digits and the %32s pad, with spaces turned into '0', restores 32.
        BigInteger bi = new BigInteger(1, digest);
        String str = bi.toString(16);
        str = String.format("%32s", str).replace(' ', '0');
        is.close();
        return str;
    }

    /**
     * Generate HexString from byte array.
     * 
     * @param in
     *            input data
     * @param spliter
     *            string appended after each byte.
     * @return hex string for the input byte array.
     */
    private static String toHexString(byte[] in, String spliter, boolean upper) {
        StringBuilder buf = new StringBuilder();
        for (byte b : in) {
            // Masking with 0xff stops sign extension, so byte -1 gives ff rather than ffffffff;
            // single digits are zero-padded, so 0x0a gives 0a. The separator follows every byte,
            // the last included.
            String str = Integer.toHexString((int) b & 0xff);
            if (upper) {
                str = str.toUpperCase(Locale.US);
            }
            if (str.length() == 1) {
                buf.append("0");
            }
            buf.append(str).append(spliter);
        }

        return buf.toString();
    }

    /**
     * Hash input bytes using MD5 algorithm.
     * 
     * @param input
     *            source bytes.
     * @param upper
     *            upper case or not.
     * @return hex digest of the input.
     */
    public static String toMd5(byte[] input, boolean upper) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(input);

            return toHexString(md.digest(), "", upper);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked so callers need not declare it.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Evaluated once at class load; each flag is true on that release or newer.
     */
    @SuppressLint("ObsoleteSdkInt")
    public final static boolean isJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    @SuppressLint("ObsoleteSdkInt")
    public final static boolean isJellyBeanMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

}
