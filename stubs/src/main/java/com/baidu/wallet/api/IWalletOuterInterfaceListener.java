// Stand-in for the wallet SDK's entry-list callback (com.baidu.wallet.api.IWalletOuterInterfaceListener).
package com.baidu.wallet.api;

public interface IWalletOuterInterfaceListener {

    /** @param result 0 with the entries as JSON text, else an error code and message */
    void onReceived(int result, String data);
}
