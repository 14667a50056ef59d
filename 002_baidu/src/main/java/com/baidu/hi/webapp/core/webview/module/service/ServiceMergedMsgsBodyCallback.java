/*
 * Passes each merged-message body string to the JS bridge callback after logging it under the
 * ServiceMergedMsgsModule tag. A null callback makes every call a no-op with nothing logged.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceMergedMsgsBodyCallback implements JsFunction<String> {
    private final JBCallback onReceiveBody;

    ServiceMergedMsgsBodyCallback(ServiceMergedMsgsModule module, JBCallback onReceiveBody) {
        this.onReceiveBody = onReceiveBody;
    }

    @Override
    public void call(String body) {
        if (onReceiveBody != null) {
            LogUtil.d("ServiceMergedMsgsModule", "MergedMsgs::onReceiveBody:" + body);
            onReceiveBody.apply(body);
        }
    }
}
