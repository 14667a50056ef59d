// Stand-in for the wallet SDK's payment-password controller (com.baidu.wallet.base.controllers
// .PasswordController). The wallet service is not reachable here: setting a password fails at once.
package com.baidu.wallet.base.controllers;

import android.content.Context;

import com.baidu.wallet.paysdk.api.BaiduPay;

public class PasswordController {
    private static final PasswordController INSTANCE = new PasswordController();

    private BaiduPay.IBindCardCallback bindCardCallback;

    public static PasswordController getPassWordInstance() {
        return INSTANCE;
    }

    public void setPasswdByUser(Context context, BaiduPay.IBindCardCallback callback) {
        bindCardCallback = callback;
        if (callback != null) {
            callback.onChangeFailed("wallet service not available");
        }
    }

    public void clearBindCardCallback() {
        bindCardCallback = null;
    }

    public void clearCheckPwdListener() {
    }
}
