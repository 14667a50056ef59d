/*
 * Stand-in for the Baidu account (passport) SDK's PassportSDK, which can't be had here: it opens
 * the passport's login, registration and account center pages, which come from the passport
 * service. That service can't be reached from this machine, so each page reports at once, on the
 * main thread, that the network is unavailable; nothing signs in.
 */
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.callback.LoginStatusChangeCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.dto.WebRegDTO;
import com.baidu.sapi2.result.AccountCenterResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class PassportSDK {

    private static final PassportSDK INSTANCE = new PassportSDK();
    private static LoginStatusChangeCallback loginStatusChangeCallback;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public static synchronized void setLoginStatusChangeCallback(LoginStatusChangeCallback callback) {
        loginStatusChangeCallback = callback;
    }

    static synchronized void notifyLogout() {
        if (loginStatusChangeCallback != null) {
            loginStatusChangeCallback.onAccountLogout();
        }
    }

    public void startLogin(final WebAuthListener listener, WebLoginDTO dto) {
        postFailure(listener);
    }

    public void startRegister(final WebAuthListener listener, WebRegDTO dto) {
        postFailure(listener);
    }

    public void loadAccountCenter(final AccountCenterCallback callback, AccountCenterDTO dto) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(new AccountCenterResult());
            }
        });
    }

    private void postFailure(final WebAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new WebAuthResult());
            }
        });
    }
}
