// Stand-in for the wallet SDK's light-app bridge (com.baidu.wallet.lightapp.base.LightAppWrapper).
// The wallet SDK is not available; the host's invoker is only kept.
package com.baidu.wallet.lightapp.base;

import com.baidu.wallet.api.ILightappInvoker;

public class LightAppWrapper {
    private static final LightAppWrapper INSTANCE = new LightAppWrapper();

    private ILightappInvoker invoker;

    private LightAppWrapper() {
    }

    public static LightAppWrapper getInstance() {
        return INSTANCE;
    }

    public void initLightApp(ILightappInvoker invoker) {
        this.invoker = invoker;
    }
}
