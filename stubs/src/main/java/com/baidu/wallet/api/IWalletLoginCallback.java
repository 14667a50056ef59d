// Stand-in for the wallet SDK's sign-in callback (com.baidu.wallet.api.IWalletLoginCallback).
package com.baidu.wallet.api;

public interface IWalletLoginCallback {

    /** @param result 0 when the user signed in */
    void onLoginResult(int result, String msg);
}
