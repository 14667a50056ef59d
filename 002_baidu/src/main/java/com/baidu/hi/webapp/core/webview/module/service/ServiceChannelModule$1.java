/*
 * Tells JS that a channel is ready, passing the native message along as the task id.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceChannelModule$1 implements JsFunction {
    final ServiceChannelModule owner;
    final JBCallback readyCallBack;

    ServiceChannelModule$1(final ServiceChannelModule owner, final JBCallback readyCallBack) {
        this.owner = owner;
        this.readyCallBack = readyCallBack;
    }

    @Override
    public void call(final Object message) {
        final JSONObject data = new JSONObject();
        // A null message still produces a call, with an empty object {}; a message such as t1
        // gives {"taskID":"t1"}.
        if (message != null) {
            data.put("taskID", (String) message);
        }
        if (this.readyCallBack != null) {
            this.readyCallBack.apply(data);
        }
    }
}
