// Stand-in for the wallet SDK's payment state (com.baidu.wallet.paysdk.storage.PayDataCache): where
// the payment in progress came from, and whether the user has a payment password.
package com.baidu.wallet.paysdk.storage;

public class PayDataCache {
    private static final PayDataCache INSTANCE = new PayDataCache();

    private boolean remotePay;
    private boolean fromPreCashier;
    private boolean hasPwd;

    public static PayDataCache getInstance() {
        return INSTANCE;
    }

    public boolean isRemotePay() {
        return remotePay;
    }

    public void setIsRemotePay(boolean remotePay) {
        this.remotePay = remotePay;
    }

    public void setFromPreCashier() {
        fromPreCashier = true;
    }

    public void resetFromPrecashier() {
        fromPreCashier = false;
    }

    public void setHasPwd() {
        hasPwd = true;
    }
}
