/*
 * Returns WalletManager.getUserBduss() whenever the wallet SDK asks for a login token; the token
 * is never stored in this object.
 */
package com.baidu.hi.wallet;

import android.content.Context;

import com.baidu.wallet.api.ILightappInvoker;
import com.baidu.wallet.api.IWalletListener;

/**
 * What the wallet SDK asks of the host app: the signed-in user's login token, and the light-app
 * bridge.
 */
public class WalletCallback implements IWalletListener, ILightappInvoker {

    private final Context context;

    public WalletCallback(Context context) {
        this.context = context;
    }

    @Override
    public String getLoginToken() {
        return WalletManager.getUserBduss();
    }
}
