// Stand-in for the wallet SDK's pay-type change callback (com.baidu.wallet.paysdk.precashier
// .IModifyPayTypeCallback).
package com.baidu.wallet.paysdk.precashier;

public interface IModifyPayTypeCallback {

    void onPayTypeModified(PrecashierModifyPayTypeDefaultData presetData);

    /** The pay type stays as it was. */
    void onPayTypeSetted();
}
