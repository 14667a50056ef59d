// Stand-in for the wallet SDK's payment controller (com.baidu.wallet.base.controllers
// .PayController): holds the callback for a pay-type change.
package com.baidu.wallet.base.controllers;

import com.baidu.wallet.paysdk.precashier.IModifyPayTypeCallback;

public class PayController {
    private static final PayController INSTANCE = new PayController();

    private IModifyPayTypeCallback modifyPayTypeCallback;

    public static PayController getInstance() {
        return INSTANCE;
    }

    public void setModifyPayTypeCallback(IModifyPayTypeCallback callback) {
        this.modifyPayTypeCallback = callback;
    }

    public IModifyPayTypeCallback getModifyPayTypeCallback() {
        return modifyPayTypeCallback;
    }
}
