/*
 * Delegates to Base64Util and fixes UTF-8 for text, so encoding and then decoding one string gives
 * it back whatever the platform default charset is.
 */
package com.baidu.hi.crypto;

import java.nio.charset.Charset;

/**
 * Base64 helpers for bytes and UTF-8 text.
 */
public final class CryptoUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CryptoUtil() {
    }

    public static String base64Encode(byte[] data) {
        return Base64Util.encode(data);
    }

    /**
     * @return Base64 of the UTF-8 bytes of text; null gives null
     */
    public static String base64EncodeUtf8(String text) {
        return text == null ? null : Base64Util.encode(text.getBytes(UTF8));
    }

    /**
     * @return the UTF-8 text held in the Base64 string; null gives null
     */
    public static String base64DecodeUtf8(String base64) {
        // Text that is not Base64 makes Base64Util.decode throw IllegalArgumentException, which is
        // not caught here and reaches the caller.
        return base64 == null ? null : new String(Base64Util.decode(base64), UTF8);
    }
}
