// Stand-in for the wallet SDK's default-pay-method callback (com.baidu.wallet.paysdk.precashier
// .IDefaultPayMethodCallback).
package com.baidu.wallet.paysdk.precashier;

public interface IDefaultPayMethodCallback {

    /** @param result 0 with the answer as JSON text, else an error code and message */
    void onReceived(int result, String data);
}
