/*
 * Verifies a detached signature: the Base64 public key becomes an X.509 RSA key, Signature hashes
 * the content bytes with SHA-1, and the Base64-decoded signature is checked against that hash.
 */
package com.baidu.hi.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the RSA (SHA1withRSA) signature that the update server gives for a downloaded package.
 */
public final class AppUpdateVerifier {

    private AppUpdateVerifier() {
    }

    /**
     * @param content   signed text
     * @param sign      Base64 signature
     * @param publicKey Base64 X.509 RSA public key
     * @param charset   charset of content
     * @return true only when the signature is valid for content under publicKey; any missing
     * value or error gives false
     */
    public static boolean verifySignature(String content, String sign, String publicKey, String charset) {
        if (content == null || sign == null || publicKey == null) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64Util.decode(publicKey)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // With a null charset the platform default encoding supplies the bytes, so signer and
            // verifier must agree on it; an unknown charset name throws, and the catch turns that
            // into false.
            signature.update(charset == null ? content.getBytes() : content.getBytes(charset));
            return signature.verify(Base64Util.decode(sign));
        } catch (Exception e) {
            return false;
        }
    }
}
