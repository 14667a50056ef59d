// Stand-in for the wallet SDK's payment-password callbacks (com.baidu.wallet.core.utils
// .PasswordControlCallBack).
package com.baidu.wallet.core.utils;

public interface PasswordControlCallBack {

    interface IPwdValidCallBack {
        /** @param pwd the checked password, null when none was given */
        void onValid(String pwd);
    }
}
