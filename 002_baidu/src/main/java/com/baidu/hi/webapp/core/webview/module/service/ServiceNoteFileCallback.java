/*
 * Logs each note file string under the ServiceNoteModule tag and forwards it to the JS bridge
 * callback. With a null callback, calls do nothing at all.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceNoteFileCallback implements JsFunction<String> {
    private final JBCallback onReceiveFile;

    ServiceNoteFileCallback(ServiceNoteModule module, JBCallback onReceiveFile) {
        this.onReceiveFile = onReceiveFile;
    }

    @Override
    public void call(String f) {
        if (onReceiveFile != null) {
            LogUtil.d("ServiceNoteModule", "Note::onReceiveFile:" + f);
            onReceiveFile.apply(f);
        }
    }
}
