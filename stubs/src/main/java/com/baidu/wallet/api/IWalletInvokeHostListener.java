// Stand-in for the wallet SDK's host-call hook (com.baidu.wallet.api.IWalletInvokeHostListener).
package com.baidu.wallet.api;

public interface IWalletInvokeHostListener {

    void invokeHostNative(long appId, String callParams);
}
