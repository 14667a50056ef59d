/*
 * Turns the wallet SDK's two-argument result callback into one RNAuthResult, so subclasses
 * implement only onAuthResult.
 */
package com.baidu.hi.wallet;

import com.baidu.wallet.rnauth.RNAuthCallBack;

/**
 * Receives the wallet's real-name authentication result as one request object.
 */
public abstract class RNAuthCallback implements RNAuthCallBack {

    public abstract void onAuthResult(RNAuthResult request);

    @Override
    public void onRNAuthResult(int resultCode, String msg) {
        onAuthResult(new RNAuthResult(resultCode, msg));
    }
}
