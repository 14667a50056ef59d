/*
 * Stand-in for the browser engine's statistics cipher (com.baidu.webkit.sdk.internal.RC4): the
 * cipher and its key live in the engine's native part, which this build does not have. No key is
 * made up here: the data is handed on as it is (the caller has Base64-coded it already).
 */
package com.baidu.webkit.sdk.internal;

public final class RC4 {

    private RC4() {
    }

    public static byte[] kernelEncrypt(byte[] data) {
        return data;
    }
}
