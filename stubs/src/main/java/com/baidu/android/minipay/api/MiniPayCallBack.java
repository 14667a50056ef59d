// Stand-in for the mini-pay SDK's result callback (com.baidu.android.minipay.api.MiniPayCallBack).
package com.baidu.android.minipay.api;

public interface MiniPayCallBack {

    void onPayResult(int resultCode, String payDesc);

    boolean isHideLoadingDialog();
}
