/*
 * Logs each note body string under the ServiceNoteModule tag and passes it on to the JS bridge
 * callback. A null callback skips both the log and the call.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceNoteBodyCallback implements JsFunction<String> {
    private final JBCallback onReceiveNoteBody;

    ServiceNoteBodyCallback(ServiceNoteModule module, JBCallback onReceiveNoteBody) {
        this.onReceiveNoteBody = onReceiveNoteBody;
    }

    @Override
    public void call(String body) {
        if (onReceiveNoteBody != null) {
            LogUtil.d("ServiceNoteModule", "Note::onReceiveNoteBody:" + body);
            onReceiveNoteBody.apply(body);
        }
    }
}
