/*
 * Passes each merged-message file string to the JS bridge callback after logging it under the
 * ServiceMergedMsgsModule tag. A null callback turns every call into a no-op without logging.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceMergedMsgsFileCallback implements JsFunction<String> {
    private final JBCallback onReceiveFile;

    ServiceMergedMsgsFileCallback(ServiceMergedMsgsModule module, JBCallback onReceiveFile) {
        this.onReceiveFile = onReceiveFile;
    }

    @Override
    public void call(String f) {
        if (onReceiveFile != null) {
            LogUtil.d("ServiceMergedMsgsModule", "MergedMsgs::onReceiveFile:" + f);
            onReceiveFile.apply(f);
        }
    }
}
