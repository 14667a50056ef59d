/*
 * Returns a channel operation's taskID, code and error to JS.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.JsFunction;

import java.util.Map;

class ServiceChannelModule$5 implements JsFunction<Map<String, Object>> {
    final ServiceChannelModule owner;
    final JBCallback completeCallback;

    ServiceChannelModule$5(final ServiceChannelModule owner, final JBCallback completeCallback) {
        this.owner = owner;
        this.completeCallback = completeCallback;
    }

    @Override
    public void call(final Map<String, Object> data) {
        final JSONObject jsonObject = new JSONObject();
        // Unlike ServiceChannelModule$2, this class sends no data field and confirms no task. It
        // still calls back with an empty object when the map is null or empty.
        if (data != null && data.size() > 0) {
            final String taskId = (String) data.get("taskID");
            // The code value is unboxed to int, so it must be present as a number.
            final int code = (int)data.get("code");
            final String error = (String) data.get("error");
            jsonObject.put("taskID", taskId);
            jsonObject.put("code", code);
            jsonObject.put("error", error);
        }
        if (this.completeCallback != null) {
            this.completeCallback.apply(jsonObject);
        }
    }
}
