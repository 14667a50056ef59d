// Stand-in for the wallet SDK's pre-cashier result callback (com.baidu.wallet.api.IPrecashierCallback).
package com.baidu.wallet.api;

public interface IPrecashierCallback {

    /** @param result the result as JSON text */
    void onResult(String result);
}
