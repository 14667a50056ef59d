/*
 * encryptPwd draws a new IV, encrypts with the key from key(), and keeps IV and cipher text
 * together in one Base64 string; decryptPwd splits the first 16 bytes back off as the IV. Both
 * rely on key(), which creates the key once and reads it from preferences afterwards, and both
 * turn failures into an empty string rather than null.
 */
package com.baidu.hi.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.hi.HiApplication;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords that the account table keeps: AES/CBC with a random IV in front of the
 * cipher text, Base64-encoded. The AES key is made at random on first use and kept in the app's
 * private preferences, so stored passwords can be read back only on this installation.
 */
public final class PwdCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String PREFS = "pwd_cipher";
    private static final String KEY = "key";
    private static final int IV_LENGTH = 16;

    private PwdCipher() {
    }

    /**
     * @return the encrypted password; null or empty input, or a failure, gives ""
     */
    public static String encryptPwd(String password) {
        if (password == null || password.length() == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call means encrypting the same password twice gives
            // different text, and decryptPwd still reads both.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(password.getBytes(UTF8));
            // The layout is IV then cipher text: a 5-character password pads to one 16-byte block,
            // giving 32 bytes in all and 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64Util.encode(out);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /**
     * @return the plain password; text that was not made by encryptPwd on this installation gives ""
     */
    public static String decryptPwd(String encrypted) {
        if (encrypted == null || encrypted.length() == 0) {
            return "";
        }
        try {
            byte[] data = Base64Util.decode(encrypted);
            // At least one cipher block has to follow the IV, and 16 bytes or fewer cannot hold
            // one, so such input returns early.
            if (data.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Synchronized so that two threads reaching first use together cannot each create and store a
     * different key in this process; the 16 random bytes make an AES-128 key, and although apply()
     * writes to disk asynchronously the preferences object returns the new value at once.
     */
    private static synchronized SecretKeySpec key() {
        SharedPreferences prefs = HiApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        byte[] key;
        if (stored == null) {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
            prefs.edit().putString(KEY, Base64Util.encode(key)).apply();
        } else {
            key = Base64Util.decode(stored);
        }
        return new SecretKeySpec(key, "AES");
    }
}
