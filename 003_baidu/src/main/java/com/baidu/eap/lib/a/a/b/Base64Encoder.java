/*
 * Encodes bytes as standard Base64 text on one unbroken line.
 */
package com.baidu.eap.lib.a.a.b;

import android.util.Base64;

public class Base64Encoder {
    public static String encodeBase64String(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
