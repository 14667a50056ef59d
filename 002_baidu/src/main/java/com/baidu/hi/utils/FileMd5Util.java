/*
 * Computes md5 text for files, byte arrays and the device's Android id, and reads the screen
 * height and the sd-card state through HiApplication and ToastUtil.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.provider.Settings;

import com.baidu.hi.HiApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Md5 sums of files, bytes and the device, and a few device facts.
 */
public class FileMd5Util {

    public static String getFileMd5(String path) {
        return FileUtil3.getFileHash(path);
    }

    /** The md5 of the bytes in hex, upper case when asked. */
    public static String toMd5(byte[] data, boolean upperCase) {
        if (data == null) {
            return null;
        }
        try {
            // The 16-byte digest gives 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xFF keeps negative bytes in 0–255, so the byte 0xAB prints as "ab" and not
                // as a sign-extended "ffffffab".
                sb.append(String.format(Locale.US, upperCase ? "%02X" : "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** This device's hash for the login: the md5 of its Android id. */
    public static String getDeviceHash(Context context) {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // With a null context or no id, the empty text is hashed, so every such device gets the
        // same hash.
        return FileUtil3.md5(id == null ? "" : id);
    }

    public static int getScreenHeight() {
        // Needs HiApplication.context to be set; the height is in pixels.
        return HiApplication.context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isSdCardAvailable() {
        return ToastUtil.isSdcardAvailable();
    }
}
