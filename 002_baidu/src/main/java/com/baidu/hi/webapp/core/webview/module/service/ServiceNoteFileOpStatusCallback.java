/*
 * Logs every file-operation status message under the ServiceNoteModule tag and then passes it to
 * the JS listener. The listener is called unconditionally, so one must be given at construction.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceNoteFileOpStatusCallback implements JsFunction<String> {
    private final JBCallback listener;

    ServiceNoteFileOpStatusCallback(ServiceNoteModule module, JBCallback listener) {
        this.listener = listener;
    }

    @Override
    public void call(String msg) {
        LogUtil.d("ServiceNoteModule", "Note::updateFileOpStatus:" + msg);
        listener.apply(msg);
    }
}
