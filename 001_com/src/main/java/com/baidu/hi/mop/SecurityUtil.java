/*
 * Thin wrappers that pass AES encryption and decryption calls, with the same buffers and lengths,
 * to the native securityutilJNI methods.
 */
package com.baidu.hi.mop;

class SecurityUtil {

    static int commonAesEncrypt(byte[] raw, int len, byte[] out, int outLen) {
        return securityutilJNI.commonAesEncrypt(raw, len, out, outLen);
    }

    public static int commonAesDecrypt(byte[] raw, int len, byte[] out, int outLen) {
         return securityutilJNI.commonAesDecrypt(raw, len, out, outLen);
    }

}
