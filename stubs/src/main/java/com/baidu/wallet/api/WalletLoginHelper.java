// Stand-in for the wallet SDK's sign-in helper (com.baidu.wallet.api.WalletLoginHelper). The wallet
// service is not reachable here: there is never a wallet session, every sign-in fails at once,
// and the wallet pages don't open.
package com.baidu.wallet.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class WalletLoginHelper {
    private static final String TAG = "WalletLoginHelper";
    /** The result code of a sign-in that could not reach the service. */
    public static final int LOGIN_FAIL_UNAVAILABLE = -1;

    private static final WalletLoginHelper INSTANCE = new WalletLoginHelper();

    private IWalletListener walletListener;

    public static WalletLoginHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IWalletListener walletListener) {
        this.walletListener = walletListener;
    }

    public boolean isLogin() {
        return false;
    }

    /** The signed-in user's wallet data; null, as there is never a session. */
    public Object getLoginData() {
        return null;
    }

    public void login(ILoginBackListener listener) {
        if (listener != null) {
            listener.onFail(LOGIN_FAIL_UNAVAILABLE, "wallet service not available");
        }
    }

    public void login(IWalletLoginCallback callback) {
        if (callback != null) {
            callback.onLoginResult(LOGIN_FAIL_UNAVAILABLE, "wallet service not available");
        }
    }

    public void handlerWalletError(int errorCode) {
        Log.d(TAG, "wallet error " + errorCode);
    }

    public void onLoginChanaged(Context context, Map<String, String> data) {
    }

    public void startPage(String url) {
        Log.d(TAG, "wallet page not available: " + url);
    }
}
