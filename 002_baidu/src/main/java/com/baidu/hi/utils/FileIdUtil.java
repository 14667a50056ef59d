/*
 * Computes the MD5 digest of a string and renders it as 32 lowercase hex characters. It returns an
 * empty string for null input or when MD5 is unavailable.
 */
package com.baidu.hi.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileIdUtil {

    // digits是十六进制字符数组
    static final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 获取字符串的MD5摘要
     *
     * @param data 要摘要的字符串
     * @return 32位小写十六进制的MD5摘要, 失败或为null时返回空串
     */
    public static String md5(final String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] byteArray = MessageDigest.getInstance("MD5").digest(data.getBytes());
            char chars[] = new char[32];
            // Walks the bytes from last to first and fills the characters from the end, low nibble
            // first and then high nibble. So byte 0x3A ends up as "3a" in its own position.
            for (int i = byteArray.length - 1, k = 32; i > -1; --i) {
                --k;
                chars[k] = digits[byteArray[i] & 0x0F];
                --k;
                chars[k] = digits[(byteArray[i] >>> 4) & 0x0F];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
            return "";
        }
    }
}
