/*
 * Bound service that gives a calling app an encrypted, Base64-encoded credential ticket. The
 * constructor creates the stub, and onBind hands out its binder. When a client calls
 * getNewHiCipherTicket, the stub finds the caller's package from the binder UID, gets its
 * certificate digest from PackageSignatures and matches it against WHITE_LIST. Only if the app is
 * logged in does it build "name:password" from the current account, encrypt it with the native
 * SecurityUtil and Base64-encode the bytes. If any step fails, the call returns null.
 */
package com.baidu.hi.mop;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.bpit.aidl.uuap.IHiUuapService;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.entity.UserAccount;

public class HiUuapAuthService extends Service {

    private final IHiUuapService service;
    /**
     * Hex digests of allowed signing certificates; each is normalized the same way as the caller's
     * digest before the comparison.
     */
    private final static String[] WHITE_LIST;

    static {
        // The native library must be loaded before any securityutilJNI method runs, and this
        // static block loads it when the class is first used.
        System.loadLibrary("securityutil");
        WHITE_LIST = new String[] {"97A0C439CB78DD05FD93A932275A0881", "98BE72C72BA1F79880B22DF4815E0096"
                , "899496DC15228F3A22CFF8C40E6401AE", "CF7B566ABBF45C39802F9C426F1943EB"
                , "C2B0B497D0389E6DE1505E7FD8F4D539"
        };
    }

    public HiUuapAuthService() {
        service = new IHiUuapServiceStubImpl();
    }


    /**
     * 白名单信息校验
     *
     * @param context 上下文
     * @param packageName 包名
     * @param packageSign 签名
     *
     * @return 校验是否通过
     */
    private boolean isPackageSignatureInWhiteList(Context context, String packageName, String packageSign) {
        // A null signature never matches; packageName and context are not consulted, so only the
        // certificate digest decides.
        if (packageSign != null) {
            for (String str : WHITE_LIST) {
                if (TextUtils.equals(normalizePackageSignature(packageSign),
                        normalizePackageSignature(str))) {
                    return true;
                }
            }
        }

        return false;
    }

    private String normalizePackageSignature(String signature) {
        if (signature != null) {
            // Removes colons, dots and whitespace and upper-cases the rest, so "ab:cd. ef" becomes
            // "ABCDEF" and either writing style of a digest compares equal.
            signature = signature.replaceAll(":", "");
            signature = signature.replaceAll("\\.", "");
            signature = signature.replaceAll("\\s", "");
            signature = signature.toUpperCase();
        }
        return signature;
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return service.asBinder();
    }

    boolean performSignatureCheck(@Nullable String interactPackage) {
        try {
            // Any exception from the package lookup, such as an unknown package name, counts as a
            // failed check instead of reaching the binder caller.
            return isPackageSignatureInWhiteList(this, interactPackage,
                    PackageSignatures.getPackageSign(this, interactPackage));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // implement IHiUuapService
    class IHiUuapServiceStubImpl extends IHiUuapService.Stub {

        @Override
        public String getNewHiCipherTicket() {
            String interactName = PackageSignatures.getCallingPackageName(HiUuapAuthService.this);

            // The checks run in order: a caller must be known, its signature must be allowed and
            // the app must be logged in before any account data is read.
            if (interactName != null && performSignatureCheck(interactName)
                    && HiApplication.getAppStatus2() == HiApplication.AppStatus.LOGIN_READLY) {
                UserAccount account = AccountManager.getInstance().getCurrentAccount();

                if (account != null) {
                    String email = account.getEmail();
                    String pwd = account.getPassword();

                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
                        // Keeps only the part before the first "@", so "name@host" becomes "name";
                        // the ticket text is then "name:password".
                        email = email.split("@", 0)[0];
                        final String cipher = email + ":" + pwd;
                        final byte[] buffer = cipher.getBytes();
                        int maxLen = 2000;
                        byte[] result = new byte[maxLen];
                        // The return value is used as the number of bytes written into result, and
                        // only that prefix is copied out; for example, 48 gives a 48-byte array to
                        // encode.
                        int len = SecurityUtil.commonAesEncrypt(buffer, buffer.length, result, maxLen);
                        byte[] realResult = new byte[len];
                        System.arraycopy(result, 0, realResult, 0, len);

                        return Base64Util.encode(realResult);
                    }
                }
            }

            return null;
        }
    }


}
