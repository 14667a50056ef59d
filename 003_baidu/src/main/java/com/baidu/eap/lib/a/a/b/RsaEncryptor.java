/*
 * Encrypts text with an RSA public key. The text is turned into bytes with the platform default
 * charset, RsaCipher encrypts those bytes block by block, and the result is Base64-encoded. A
 * failure in either step returns null instead of throwing.
 */
package com.baidu.eap.lib.a.a.b;

import com.baidu.eap.lib.a.a.Encryptor;
import com.baidu.eap.lib.a.a.c.RsaCipher;

/**
 * RSA Encryptor.
 */
public class RsaEncryptor implements Encryptor {
    private byte[] publicKey;

    public RsaEncryptor(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String encrypt(String asciiText) {
        byte[] encryptedBytes = encrypt(asciiText.getBytes());
        try {
            return Base64Encoder.encodeBase64String(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public byte[] encrypt(byte[] buffer) {
        try {
            return RsaCipher.encryptBlocks(buffer, publicKey);
        } catch (Exception e) {
        }

        return null;
    }
}
