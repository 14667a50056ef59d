/*
 * Stand-in for the Baidu Android common library's DeviceId, which can't be had here: the device's
 * IMEI, and an id for the device made from the IMEI and the Android id (or, with neither, from a
 * random id kept in the app's preferences), as 32 upper-case hex digits of their MD5.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public final class DeviceId {

    private static final String PREFS = "com.baidu.deviceid";
    private static final String KEY_UUID = "uuid";

    private DeviceId() {
    }

    /** The IMEI, or "" where there is none or the app may not read it. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        String seed = getIMEI(context);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            seed += androidId;
        }
        if (TextUtils.isEmpty(seed)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            seed = prefs.getString(KEY_UUID, null);
            if (seed == null) {
                seed = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_UUID, seed).apply();
            }
        }
        return md5(seed);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
