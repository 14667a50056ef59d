// Stand-in for the wallet SDK's Base64 codec (com.baidu.apollon.utils.support.Base64), over Android's.
package com.baidu.apollon.utils.support;

public class Base64 {

    public static String encodeBytes(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** The decoded bytes; null for text that isn't Base64. */
    public static byte[] decode(byte[] data) {
        try {
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
