/*
 * Stand-in for the Baidu account (passport) SDK's SapiAccountService, which can't be had here.
 * The passport service is not reachable from this machine: every call reports, on the main
 * thread, that the network is unavailable (onStart, onFailure, onFinish), and nothing succeeds.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.FillUsernameCallback;
import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.FillUsernameResult;
import com.baidu.sapi2.result.GetTplStokenResult;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.TplStokenResult;

import java.util.List;
import java.util.Map;

public class SapiAccountService {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void getTplStoken(final GetTplStokenCallback callback, String bduss, List<String> tpls) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                callback.onFailure(new GetTplStokenResult());
                callback.onFinish();
            }
        });
    }

    /**
     * Gives the stokens it has for the products at once, and asks the service for the rest.
     * Without the service there are none: it returns null and reports the failure.
     */
    public Map<String, String> getTplStoken(final SapiCallBack<TplStokenResult> callback, String bduss, List<String> tpls) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new TplStokenResult());
            }
        });
        return null;
    }

    public void getUserInfo(final GetUserInfoCallback callback, String bduss) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                callback.onFailure(new GetUserInfoResult());
                callback.onFinish();
            }
        });
    }

    public void fillUsername(final FillUsernameCallback callback, String bduss, String username) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                callback.onFailure(new FillUsernameResult());
                callback.onFinish();
            }
        });
    }

    /** Takes the login of the passport web pages into the app; there is none to take. */
    public void web2NativeLogin(final SapiCallBack<Void> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(null);
            }
        });
    }

    /** Hands the app's passport session to the web pages; with no session there is nothing to hand. */
    public void webLogin(Context context) {
    }
}
