/*
 * Thin wrappers over android.util.Base64 that hand null straight back instead of passing it to the
 * platform codec.
 */
package com.baidu.hi.crypto;

import android.util.Base64;

/**
 * Base64 编解码（标准字母表，编码结果不换行）.
 */
public final class Base64Util {

    private Base64Util() {
    }

    /**
     * @return 编码后的文本；null 输入返回 null
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line, so 3 bytes always give exactly 4 characters and no
        // newline is ever added.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Line breaks and padding are accepted; text that is not Base64 throws IllegalArgumentException.
     *
     * @return 解码后的字节；null 输入返回 null
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text, Base64.DEFAULT);
    }
}
