/*
 * The one-argument encode and decode pass straight to Base64Util. The two-argument encode keys an
 * HMAC-SHA1 with the UTF-8 bytes of key, runs it over the UTF-8 bytes of text, and Base64-encodes
 * the digest.
 */
package com.baidu.hi.codec;

import com.baidu.hi.crypto.Base64Util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 编解码，以及带密钥的签名（HMAC-SHA1 结果的 Base64）.
 */
public final class Base64Codec2 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Base64Codec2() {
    }

    public static String encode(byte[] data) {
        return Base64Util.encode(data);
    }

    public static byte[] decode(String text) {
        return Base64Util.decode(text);
    }

    /**
     * 用 key 对 text 签名
     *
     * @return HMAC-SHA1(key, text) 的 Base64 文本
     * @throws GeneralSecurityException 平台不支持 HmacSHA1 时
     */
    public static String encode(String text, String key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        // A new Mac is made on every call, so concurrent callers share no state. A null text or
        // key throws NullPointerException.
        mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
        return Base64Util.encode(mac.doFinal(text.getBytes(UTF8)));
    }
}
