/*
 * Logs each note string under the ServiceNoteModule tag, then passes it to the JS bridge callback.
 * A null callback leaves every call with no effect.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceNoteCallback implements JsFunction<String> {
    private final JBCallback onReceiveNote;

    ServiceNoteCallback(ServiceNoteModule module, JBCallback onReceiveNote) {
        this.onReceiveNote = onReceiveNote;
    }

    @Override
    public void call(String note) {
        if (onReceiveNote != null) {
            LogUtil.d("ServiceNoteModule", "Note::onReceiveNote:" + note);
            onReceiveNote.apply(note);
        }
    }
}
