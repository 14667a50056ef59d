/*
 * Thin wrapper over the hicore native library: the constructor loads it, and each method forwards
 * its arguments to a static JNI method on session and returns that result. The calls cover pinyin
 * conversion and matching, AES encryption and decryption, query analysis counts, user code lookup,
 * user key decryption and network detection with its callback.
 */
package com.baidu.hi.net2;

import com.baidu.hi.hicore.IHiCoreNetDetectCallback;
import com.baidu.hi.hicore.session;

import java.math.BigInteger;

class HiCoreNative {
    HiCoreNative() {
        // Throws UnsatisfiedLinkError if the library cannot be loaded; a repeated load of the same
        // library by the same class loader is ignored.
        System.loadLibrary("hicore-jni");
    }

    /**
     * 中文转换为拼音
     */
    int convertHanziToPinyin(int[] srcHanzi,
                                         int nHanziLen,
                                         byte[] pOutStr,
                                         String stgUserLocale) {
        return session.convert_hanzi_to_pystring_jni(srcHanzi, nHanziLen, pOutStr, stgUserLocale);
    }

    /**
     * 按拼音匹配字符
     */
    int matchUnicharByPinyin(int[] cStr,
                                               int[] cPymJ,
                                               byte[] chPymF,
                                               byte[] chPymB,
                                               int[] piOut,
                                               int nLen,
                                               int nTotalCnt) {
        return session.match_UniChr_BypinyinChar_jni(cStr, cPymJ, chPymF, chPymB,
                piOut, nLen, nTotalCnt);
    }

    /**
     * AES 解密
     */
    int aesDecrypt(byte[] src, int nLen, byte[] key, int type) {
        return session.aesDecrypt(src, nLen, key, type);
    }

    /**
     * AES 加密
     */
    int aesEncrypt(byte[] src, int nLen, byte[] key, int type) {
        return session.aesEncrypt(src, nLen, key, type);
    }

    int getQueryAnalysisCount(int[] nWordLenSet) {
        return session.get_query_analysis_cnt_jni(nWordLenSet, 16);
    }

    /**
     * uid转userCode
     */
    String getUserCode(long userCode) {
        // The native call gets a 10-byte buffer and writes the used length into nBufferLen[0]. The
        // string is built from that many bytes in the platform default charset, so a reported
        // length above 10 throws. The uid reaches native code as a BigInteger parsed from its
        // decimal text.
        byte[] szUserCode=new byte[10];
        int[] nBufferLen =new int[1];
        session.get_user_code_jni( new BigInteger(String.valueOf(userCode)), szUserCode, nBufferLen);
        return new String(szUserCode,0, nBufferLen[0]);
    }

    int decryptUserKey(byte[] szSource, byte[] szUserKey) {
        // The whole source array is always passed, with its full length.
        return session.decryptUserKey(szSource, szSource.length, szUserKey);
    }

    void netDetect(String vip) {
        session.netDetect(vip);
    }

    void setNetDetectCallback(IHiCoreNetDetectCallback callback) {
        session.setNetDetectCallback(callback);
    }

}
