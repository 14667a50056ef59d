// Stand-in for the wallet SDK's pay-type change flow (com.baidu.wallet.paysdk.precashier
// .PrecashierModifyPayTypeManager). The wallet service is not reachable here: the pay type stays
// as it was, and PayController's callback hears so at once.
package com.baidu.wallet.paysdk.precashier;

import android.app.Activity;

import com.baidu.wallet.base.controllers.PayController;

import java.util.Map;

public class PrecashierModifyPayTypeManager {
    private static final PrecashierModifyPayTypeManager INSTANCE = new PrecashierModifyPayTypeManager();

    public static PrecashierModifyPayTypeManager getInstance() {
        return INSTANCE;
    }

    public void getModifyPayType(Activity activity, Map<String, String> requestInfo) {
        IModifyPayTypeCallback callback = PayController.getInstance().getModifyPayTypeCallback();
        if (callback != null) {
            callback.onPayTypeSetted();
        }
    }
}
