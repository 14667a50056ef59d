/*
 * Forwards a string from a native callback straight to the JS completion callback.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceAppModule$4 implements JsFunction<String> {
    final ServiceAppModule owner;
    final JBCallback completeCallBack;

    ServiceAppModule$4(final ServiceAppModule owner, final JBCallback completeCallBack) {
        this.owner = owner;
        this.completeCallBack = completeCallBack;
    }

    @Override
    public void call(final String errCode) {
        // The completion callback may be absent; in that case the value is dropped without error.
        if (this.completeCallBack != null) {
            this.completeCallBack.apply(errCode);
        }
    }
}
