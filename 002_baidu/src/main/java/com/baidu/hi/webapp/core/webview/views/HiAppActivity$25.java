/*
 * Sends a wallet payment result to the web page: the code and description go into a JSON object
 * for the LISTENER_WALLET_LISTENER JavaScript function, and the result is then logged.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pay.PayCallBack;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.utils.LogUtil;

class HiAppActivity$25 implements PayCallBack {
    final HiAppActivity this$0;

    HiAppActivity$25(HiAppActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Always returns false.
     */
    public boolean isHideLoadingDialog() {
        return false;
    }

    @Override
    public void onPayResult(int resultCode, String desc) {
        JSONObject result = new JSONObject();
        result.put("code", resultCode);
        result.put("desc", desc);
        // The event is sent even when desc is null; the JSON object then holds a null desc.
        CallJsFunctionEvent.callFunction("LISTENER_WALLET_LISTENER", result);
        LogUtil.D("HiAppActivity", "Wallet onPayResult " + resultCode + " : " + desc);
    }
}
