// Stand-in for the wallet SDK's light-app result callback (com.baidu.wallet.api.ILightappInvokerCallback).
package com.baidu.wallet.api;

public interface ILightappInvokerCallback {

    void onResult(int result, String data);
}
