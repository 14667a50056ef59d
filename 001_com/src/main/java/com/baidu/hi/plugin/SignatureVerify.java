/*
 * Decides whether a plugin's signing certificate is accepted by the plugin framework. In debug
 * builds it only logs the signatures and accepts them. Otherwise it compares the MD5 of the first
 * new signature with the MD5 of the host package's signature, and it uses toMd5 and bytesToHex to
 * build the upper-case hex digests for that comparison and for logging.
 */
package com.baidu.hi.plugin;

import android.content.Context;
import android.content.pm.Signature;

import com.baidu.hi.crypto.CertificateUtil;
import com.baidu.hi.plugin.utils.Utils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.megapp.pm.ISignatureVerify;
import com.baidu.searchbox.aps.base.PluginManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名校验类
 *
 *
 */
public class SignatureVerify implements ISignatureVerify {

    private static final String TAG = "SignatureVerify";

    @Override
    public boolean checkSignature(String packageName, boolean loadFromApk,
            Signature[] oldSignatures, Signature[] newSignatures) {

        LogUtil.APSD(TAG, "checkSignature: " + packageName + " " + loadFromApk);

        // Old signatures are only logged and never affect the result.
        if (oldSignatures != null && oldSignatures.length > 0) {
            for (Signature s : oldSignatures) {

                LogUtil.APSD(TAG, "checkSignature: OLD Signature[i]="
                        + toMd5(s.toByteArray(), true));
            }
        }

        // With Utils.DEBUG set, any plugin passes; the method falls through to the final return
        // true.
        if (Utils.DEBUG) {
            if (newSignatures != null && newSignatures.length > 0) {
                for (Signature s : newSignatures) {
                    String md5 = toMd5(s.toByteArray(), true);
                    LogUtil.APSD(TAG, "checkSignature: NEW(DEBUG) Signature[i]="
                            + md5);
                }
            }

        } else {
            LogUtil.APSD(TAG, "checkSignature: HOST PACKAGE NAME = "
                    + Utils.ROOT_PACKAGE_NAME);

            Context context = PluginManager.getAppContext();
            String hostMd5 = null;

            // Without an app context hostMd5 stays null, so the comparison below cannot succeed
            // and the plugin is rejected.
            if (context != null) {

                hostMd5 = CertificateUtil
                        .getSignatureMd5(context, Utils.ROOT_PACKAGE_NAME);
                LogUtil.APSD(TAG, "checkSignature: HOST Signature = " + hostMd5);
            }

            if (newSignatures != null && newSignatures.length > 0) {

                // Only the first new signature is checked; the comparison ignores case, so the
                // letter case of the two hex strings cannot cause a mismatch.
                String md5 = toMd5(newSignatures[0].toByteArray(), true);
                LogUtil.APSD(TAG, "checkSignature: NEW Signature[i]=" + md5);

                if (hostMd5 != null && hostMd5.equalsIgnoreCase(md5)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns an empty string for null input; otherwise it returns 32 hex characters, because an
     * MD5 digest is 16 bytes.
     */
    public String toMd5(byte[] bytes, boolean toUpperCase) {
        if (bytes == null) {
            return "";
        }
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            return bytesToHex(algorithm.digest(), toUpperCase);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private String bytesToHex(byte[] bytes, boolean toUpperCase) {

        StringBuilder resultSb = new StringBuilder();
        if (bytes == null) {
            return resultSb.toString();
        }
        for (byte b : bytes) {

            // The mask turns a negative byte into 0 to 255, e.g. byte -1 gives "ff" instead of a
            // sign-extended "ffffffff".
            String hex = Integer.toHexString(0xFF & b);
            if (toUpperCase) {
                hex = hex.toUpperCase();
            }
            // Pads single-digit values so each byte takes two characters, e.g. 0x0A gives "0a"
            // rather than "a".
            if (hex.length() == 1) {
                resultSb.append("0");
            }
            resultSb.append(hex);
        }

        return resultSb.toString();
    }

}
