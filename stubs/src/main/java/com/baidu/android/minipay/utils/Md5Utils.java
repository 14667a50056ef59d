// Stand-in for the mini-pay SDK's MD5 helper (com.baidu.android.minipay.utils.Md5Utils): lower-case
// hex MD5 of a string's UTF-8 bytes.
package com.baidu.android.minipay.utils;

import java.security.MessageDigest;

public class Md5Utils {

    /** The MD5 as 32 lower-case hex digits; "" for null text. */
    public static String toMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
