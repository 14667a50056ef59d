/*
 * Passes each id string straight to the JS bridge listener without logging. The listener is called
 * unconditionally, so it must be given non-null.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceNoteListenerCallback implements JsFunction<String> {
    private final JBCallback listener;

    ServiceNoteListenerCallback(ServiceNoteModule module, JBCallback listener) {
        this.listener = listener;
    }

    @Override
    public void call(String id) {
        listener.apply(id);
    }
}
