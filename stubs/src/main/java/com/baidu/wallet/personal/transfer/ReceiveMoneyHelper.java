// Stand-in for the wallet SDK's receive-transfer flow (com.baidu.wallet.personal.transfer
// .ReceiveMoneyHelper). The wallet service is not reachable here: the flow never starts.
package com.baidu.wallet.personal.transfer;

import android.content.Context;
import android.util.Log;

public class ReceiveMoneyHelper {
    private static final ReceiveMoneyHelper INSTANCE = new ReceiveMoneyHelper();

    public static ReceiveMoneyHelper getInstance() {
        return INSTANCE;
    }

    public void startReceive(Context context, Object extra) {
        Log.d("ReceiveMoneyHelper", "wallet service not available");
    }

    public void onReceiveSuccess(Context context, Object extra) {
    }
}
