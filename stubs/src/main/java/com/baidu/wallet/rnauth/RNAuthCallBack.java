// Stand-in for the wallet SDK's real-name-authentication callback
// (com.baidu.wallet.rnauth.RNAuthCallBack). The wallet SDK is not available.
package com.baidu.wallet.rnauth;

public interface RNAuthCallBack {

    /**
     * @param resultCode 0 when the user passed real-name authentication
     * @param msg        the SDK's message, may be null
     */
    void onRNAuthResult(int resultCode, String msg);
}
