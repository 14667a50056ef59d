// Stand-in for the wallet SDK's host-login interface (com.baidu.wallet.api.IWalletListener): the
// host app hands the SDK its signed-in user. The wallet SDK is not available.
package com.baidu.wallet.api;

public interface IWalletListener {

    /**
     * The host's login token (the BDUSS of the signed-in user), "" when nobody is signed in.
     */
    String getLoginToken();
}
