/*
 * Exposes native helpers as static methods covering user id and code conversion, key decryption,
 * network detection with a callback, log level control, pinyin matching and conversion, query
 * counting and AES encryption. Each method forwards its arguments unchanged to the matching
 * sessionJNI native method and returns its result, so behavior, buffer use and the meaning of
 * return codes are set on the native side.
 */
package com.baidu.hi.hicore;

import java.math.BigInteger;

/**
 * Implementing sessionConstants lets this class and its callers reach TARGET_OS_ANDROID directly.
 */
public class session implements sessionConstants {
    public static boolean get_user_id_jni(String code, int codeLen, long[] userIds) {
        return sessionJNI.get_user_id_jni(code, codeLen, userIds);
    }

    /**
     * Takes the id as BigInteger, so values above Long.MAX_VALUE can be passed.
     */
    public static boolean get_user_code_jni(BigInteger userId, byte[] userCode, int[] codeLength) {
        return sessionJNI.get_user_code_jni(userId, userCode, codeLength);
    }

    public static int decryptUserKey(byte[] encrypt, int encryptLen, byte[] decrypt) {
        return sessionJNI.decryptUserKey(encrypt, encryptLen, decrypt);
    }

    public static int preHiBoxLogin(String pcName, int type, String domain, String reCode, byte[] encrypt, int encryptlen) {
        return sessionJNI.preHiBoxLogin(pcName, type, domain, reCode, encrypt, encryptlen);
    }

    public static void setNetDetectCallback(IHiCoreNetDetectCallback callback) {
        // Hands native code both the callback's address from getCPtr and the Java object itself.
        sessionJNI.setNetDetectCallback(IHiCoreNetDetectCallback.getCPtr(callback), callback);
    }

    public static void netDetect(String jsonParams) {
        sessionJNI.netDetect(jsonParams);
    }

    /**
     * Forwards the level unchecked; valid values are whatever native code accepts.
     */
    public static void hicoreChangeLogLevel(int logLevel) {
        sessionJNI.hicoreChangeLogLevel(logLevel);
    }

    public static int match_UniChr_BypinyinChar_jni(int[] unicode, int[] total_unicode_len, byte[] py, byte[] total_py_len, int[] result, int unicodeLen, int code) {
        return sessionJNI.match_UniChr_BypinyinChar_jni(unicode, total_unicode_len, py, total_py_len, result, unicodeLen, code);
    }

    public static int convert_hanzi_to_pystring_jni(int[] strLen, int sTemp, byte[] chStr, String sRet) {
        return sessionJNI.convert_hanzi_to_pystring_jni(strLen, sTemp, chStr, sRet);
    }

    public static int get_query_analysis_cnt_jni(int[] unicode, int unicodeLen) {
        return sessionJNI.get_query_analysis_cnt_jni(unicode, unicodeLen);
    }

    public static int aesEncrypt(byte[] kUid, int inLen, byte[] content, int contentLen) {
        return sessionJNI.aesEncrypt(kUid, inLen, content, contentLen);
    }

    public static int aesDecrypt(byte[] kUid, int inLen, byte[] content, int contentLen) {
        return sessionJNI.aesDecrypt(kUid, inLen, content, contentLen);
    }

    public static int commonAesEncrypt(byte[] kUid, int inLen, byte[] content, int contentLen) {
        return sessionJNI.commonAesEncrypt(kUid, inLen, content, contentLen);
    }

    public static int commonAesDecrypt(byte[] kUid, int inLen, byte[] content, int contentLen) {
        return sessionJNI.commonAesDecrypt(kUid, inLen, content, contentLen);
    }

    public static int GlobaldecryptData(byte[] encrypt, int encryptLen, int decryptLen, byte[] decrypt) {
        return sessionJNI.GlobaldecryptData(encrypt, encryptLen, decryptLen, decrypt);
    }

}
