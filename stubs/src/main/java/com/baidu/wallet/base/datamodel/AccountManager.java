// Stand-in for the wallet SDK's account holder (com.baidu.wallet.base.datamodel.AccountManager).
// The wallet SDK is not available, so there is never a wallet session to log out of.
package com.baidu.wallet.base.datamodel;

import android.content.Context;

public class AccountManager {
    private static AccountManager instance;

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /** The wallet session's token; "" as there is never a session. */
    public String getBfbToken() {
        return "";
    }

    public void logout() {
    }
}
