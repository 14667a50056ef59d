/*
 * Encrypts a byte buffer of any length with an RSA public key supplied as X.509-encoded bytes. It
 * uses PKCS#1 padding on chunks of at most 245 bytes and concatenates the ciphertexts of all
 * chunks.
 */
package com.baidu.eap.lib.a.a.c;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
    public static byte[] encryptBlocks(byte[] buffer, byte[] pubKey) throws Exception{

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // A fresh SecureRandom feeds the random padding, so the same input gives different
        // ciphertext on each call.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, new SecureRandom());

        byte[] result;
        int plainTextlength = buffer.length;
        int offset = 0, i = 0, BLOCK_SIZE = 245;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while (plainTextlength - offset > 0) {
            if (plainTextlength - offset > BLOCK_SIZE) {
                result = cipher.doFinal(buffer, offset, BLOCK_SIZE);
            } else {
                result = cipher.doFinal(buffer, offset, plainTextlength - offset);
            }

            out.write(result, 0, result.length);
            // The offset is recomputed from the block count. For 500 bytes the loop encrypts 245,
            // 245 and 10 bytes at offsets 0, 245 and 490, then stops at 735. An empty buffer skips
            // the loop and yields an empty array.
            offset = ++i * BLOCK_SIZE;
        }

        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }
}
