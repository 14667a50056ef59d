/*
 * Helpers that identify the app behind an incoming binder call and fingerprint its signing
 * certificate. getCallingPackageName maps the caller's UID to a package name. getPackageSign
 * hashes that package's first signature with MD5 and turns the digest into hex through bytesToHex.
 */
package com.baidu.hi.mop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.support.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class PackageSignatures {

    /**
     * Bytes转Hex
     *
     * @param src src
     */
    private static String bytesToHex(byte[] src, boolean uppercase) {
        final StringBuilder stringBuilder = new StringBuilder();

        // A null array gives an empty string, not an exception.
        if (src == null) {
            return stringBuilder.toString();
        }

        for (final byte byteData : src) {
            // Masking with 0xFF maps negative bytes to 0..255, so (byte)-1 gives "ff" and not
            // "ffffffff"; one-digit values get a leading zero, so 10 becomes "0a", and every byte
            // yields two characters.
            String str = Integer.toHexString(byteData & 0xFF);
            if (uppercase) {
                str = str.toUpperCase();
            }
            if (str.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(str);
        }
        return stringBuilder.toString();
    }

    /**
     * 获得远程调用Service的包名
     *
     * @param context 上下文
     * @return 包名
     */
    @Nullable
    public static String getCallingPackageName(Context context) {
        String callingPackageName = null;
        // Binder.getCallingUid only names the remote caller while a binder call is being served.
        // Several packages can share one UID, and only the first one returned is used.
        final String[] packages = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages != null && packages.length > 0) {
            callingPackageName = packages[0];
        }

        return callingPackageName;
    }

    /**
     * 获得包签名
     *
     * @param context 上下文
     * @param packageName 包名
     * @return 签名
     */
    @Nullable
    public static String getPackageSign(Context context, String packageName) throws Exception {
        final PackageManager packageManager = context.getPackageManager();
        // Throws for an unknown package, and the caller catches it. Only the first signature is
        // hashed, giving 32 hex characters, or null when there is none.
        final PackageInfo pack = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (pack.signatures != null && pack.signatures.length > 0) {
            return toMd5(pack.signatures[0].toByteArray(), true);
        } else {
            return null;
        }
    }


    /**
     *
     * 将字符串或者二进制数据做MD5校验
     *
     */
    private static String toMd5(byte[] data, boolean uppercase) {
        // Null data gives an empty string. A missing MD5 algorithm is rethrown unchecked, so
        // callers only see RuntimeException.
        if (data == null) {
            return "";
        }

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(data);
            byte[] result = md5.digest();

            return bytesToHex(result, uppercase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
