/*
 * Native entry points implemented in the securityutil library, which HiUuapAuthService loads.
 */
package com.baidu.hi.mop;

class securityutilJNI {

    public final static native int commonAesEncrypt(byte[] raw, int len, byte[] cipher, int cipherLen);
    public final static native int commonAesDecrypt(byte[] cipher, int len, byte[] raw, int rawLen);
}
