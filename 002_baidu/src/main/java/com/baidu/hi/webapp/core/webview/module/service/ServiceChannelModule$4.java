/*
 * Passes a task id from native code to the JS callback, if one was given.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceChannelModule$4 implements JsFunction<String> {
    final ServiceChannelModule owner;
    final JBCallback callback;

    ServiceChannelModule$4(final ServiceChannelModule owner, final JBCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void call(final String taskId) {
        // A null callback drops the id silently.
        if (this.callback != null) {
            this.callback.apply(taskId);
        }
    }
}
