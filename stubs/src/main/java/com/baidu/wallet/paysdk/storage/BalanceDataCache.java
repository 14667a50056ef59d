// Stand-in for the wallet SDK's withdrawal state (com.baidu.wallet.paysdk.storage.BalanceDataCache):
// the answer of the last withdrawal, handed from the password page to the result page.
package com.baidu.wallet.paysdk.storage;

import com.baidu.wallet.paysdk.datamodel.WithdrawResponse;

public class BalanceDataCache {
    private static final BalanceDataCache INSTANCE = new BalanceDataCache();

    private WithdrawResponse withdrawResponse;

    public static BalanceDataCache getInstance() {
        return INSTANCE;
    }

    public WithdrawResponse getmWithdrawRsp() {
        return withdrawResponse;
    }

    public void clearBananceCache() {
        withdrawResponse = null;
    }
}
