/*
 * Has no state and no instances; encryptToBytes ignores its argument and returns null on every
 * call, so every caller has to handle a null result.
 */
package com.baidu.hi.crypto;

/**
 * Plain stand-in: encrypts the session values that the mail proxy reads. The proxy's key and
 * cipher are not in the sources, so nothing is encrypted here: encryptToBytes answers null and the
 * caller sends no encoded request.
 */
public final class LoginCipher {

    private LoginCipher() {
    }

    /**
     * @return the encrypted bytes; always null without the proxy's key
     */
    public static byte[] encryptToBytes(String text) {
        return null;
    }
}
