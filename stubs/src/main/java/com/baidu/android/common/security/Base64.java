/*
 * Stand-in for the Baidu Android common library's Base64, which can't be had here: standard
 * Base64 without line breaks, through Android's own.
 */
package com.baidu.android.common.security;

import java.io.UnsupportedEncodingException;

public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }

    public static String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
        return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charsetName);
    }
}
