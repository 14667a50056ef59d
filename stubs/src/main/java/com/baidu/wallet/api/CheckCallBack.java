// Stand-in for the wallet SDK's password-check callback (com.baidu.wallet.api.CheckCallBack).
package com.baidu.wallet.api;

public interface CheckCallBack {

    /** @param statusCode 0 when the password was checked */
    void onCheckResult(int statusCode, String desc);
}
