/*
 * Receives the reply to a routed app message and returns it to JS as {"data": message}.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.presenters.WebChromePresenter;

class ServiceChannelModule$3 implements WebChromePresenter.StringCallback {
    final ServiceChannelModule owner;
    final JBCallback completeCallBack;

    ServiceChannelModule$3(final ServiceChannelModule owner, final JBCallback completeCallBack) {
        this.owner = owner;
        this.completeCallBack = completeCallBack;
    }

    @Override
    public void onSuccess(final String message) {
        LogUtil.I("ServiceChannelModule", "service_channel:: routeAppMsg onSuccess");
        final JSONObject data = new JSONObject();
        data.put("data", message);
        // The full payload is logged at warning level, after the earlier info-level line.
        Log.w("ServiceChannelModule", "onSuccess: " + data);
        // Without a completion callback, the reply is only logged.
        if (this.completeCallBack != null) {
            this.completeCallBack.apply(data);
        }
    }
}
