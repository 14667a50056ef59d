// Stand-in for the pay SDK's result callback (com.baidu.android.pay.PayCallBack). The pay SDK
// itself is not available; see com.baidu.wallet.api.BaiduWallet, which answers every payment as
// not paid.
package com.baidu.android.pay;

public interface PayCallBack {

    /**
     * @param stateCode the pay SDK's result code
     * @param payDesc   the SDK's description of the result
     */
    void onPayResult(int stateCode, String payDesc);

    /** Whether the SDK should hide its loading dialog while paying; it shows it by default. */
    default boolean isHideLoadingDialog() {
        return false;
    }
}
