/*
 * Hashes a string's UTF-8 bytes with MD5 or SHA-1 and returns lower-case hex at full width. A null
 * argument throws `NullPointerException` from `getBytes`, which is not caught.
 */
package com.baidu.bpit.android.utils;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    @Nullable
    public static String md5Hex(String data) {
        String hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(data.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive. `toString(16)` drops leading zeros, so a digest
            // starting with byte 0x0a yields hex starting "a", and the loop adds one "0" to
            // restore 32 characters.
            BigInteger bi = new BigInteger(1, bytes);
            hex = bi.toString(16);
            int padding = 2 * bytes.length - hex.length();
            while (padding > 0) {
                hex = "0" + hex;
                padding--;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hex;
    }

    @Nullable
    public static String sha1Hex(String data) {
        String hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = md.digest(data.getBytes("UTF-8"));
            BigInteger bi = new BigInteger(1, bytes);
            hex = bi.toString(16);
            // Same padding as `md5Hex`, here restoring 40 characters for the 20-byte SHA-1 digest.
            int padding = 2 * bytes.length - hex.length();
            while (padding > 0) {
                hex = "0" + hex;
                padding--;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hex;
    }
}
