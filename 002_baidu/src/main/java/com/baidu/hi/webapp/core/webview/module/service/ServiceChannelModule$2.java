/*
 * Copies taskID, data, code and error from a native result map into a JSON object for the JS
 * callback.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.JsFunction;

import java.util.Map;

/**
 * Relays a finished channel task to JS, then drops the task from GroupAppManager.
 */
class ServiceChannelModule$2 implements JsFunction<Map<String, Object>> {
    final ServiceChannelModule owner;
    final JBCallback completeCallBack;

    ServiceChannelModule$2(final ServiceChannelModule owner, final JBCallback completeCallBack) {
        this.owner = owner;
        this.completeCallBack = completeCallBack;
    }

    @Override
    public void call(final Map<String, Object> info) {
        final JSONObject data = new JSONObject();
        // A null or empty map sends nothing and confirms no task.
        if (info != null && info.size() > 0) {
            final String taskId = (String) info.get("taskID");
            final String dataStr = (String) info.get("data");
            // The code entry is unboxed to int, so the map must hold it as a number.
            final int code = (int)info.get("code");
            final String error = (String) info.get("error");
            data.put("taskID", taskId);
            data.put("data", dataStr);
            data.put("code", code);
            data.put("error", error);
            if (this.completeCallBack != null) {
                this.completeCallBack.apply(data);
            }
            // Confirmation runs after the callback, and even when no callback is set, so the task
            // is released either way.
            GroupAppManager.getInstance().confirmTask(taskId);
        }
    }
}
