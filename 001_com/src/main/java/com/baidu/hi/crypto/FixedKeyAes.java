/*
 * Both directions build a fresh AES/CBC/PKCS5Padding cipher from the same constant key and IV on
 * every call, so encryptWithFixedKey and decryptWithFixedKey are exact inverses and share no
 * mutable state; every failure ends as null.
 */
package com.baidu.hi.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text a QR code carries: AES/CBC with one key and IV shared by every installation,
 * so a code made on one phone is read on another, and the same text always gives the same code.
 * The result is URL-safe Base64 without padding, as it goes into a link's query.
 */
public final class FixedKeyAes {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "hi.qrcode.key.v1".getBytes(UTF8);
    /**
     * The IV must be 16 bytes, the AES block size, or cipher init throws and both methods answer
     * null.
     */
    private static final byte[] IV = new byte[16];
    /**
     * URL_SAFE swaps + and / for - and _, and NO_PADDING drops the trailing =; decoding must use
     * the same flags to read the text back, so 16 encrypted bytes become 22 characters instead of
     * 24.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private FixedKeyAes() {
    }

    /**
     * @return the encrypted text; null input or a failure gives null
     */
    public static String encryptWithFixedKey(String data) {
        if (data == null) {
            return null;
        }
        try {
            // PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte text gives 16 encrypted
            // bytes and a 16-byte text gives 32.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8));
            return Base64.encodeToString(encrypted, FLAGS);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * @return the plain text; text not made by encryptWithFixedKey gives null
     */
    public static String decryptWithFixedKey(String encrypted) {
        if (encrypted == null || encrypted.length() == 0) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encrypted, FLAGS);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
