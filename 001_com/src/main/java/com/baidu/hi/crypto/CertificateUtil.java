/*
 * Looks the package up through PackageManager with GET_SIGNATURES, takes the encoded bytes of its
 * first signature and digests them with MD5, so getSignatureMd5 and getApkSignature give the same
 * 32-character text for one package.
 */
package com.baidu.hi.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signing certificate of an installed package, as the lower-case hex MD5 of its first signature.
 */
public final class CertificateUtil {

    private CertificateUtil() {
    }

    /**
     * @return hex MD5 of the package's first signature, or null when the package is not installed
     * or has no signature
     */
    public static String getSignatureMd5(Context context, String packageName) {
        // Null arguments return null before PackageManager is touched.
        if (context == null || packageName == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only signatures[0] counts, so a package signed with several certificates is
            // identified by that one alone.
            return md5Hex(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Same value as getSignatureMd5; the share check compares it with the signature the server
     * registered for the app.
     */
    public static String getApkSignature(Context context, String packageName) {
        return getSignatureMd5(context, packageName);
    }

    private static String md5Hex(byte[] data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two hex digits, high nibble first; the & 0xF drops sign extension,
            // so byte 0xA3 (-93) gives 'a' then '3', and the 16-byte digest gives 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
