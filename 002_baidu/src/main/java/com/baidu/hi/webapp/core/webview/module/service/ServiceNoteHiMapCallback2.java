/*
 * Sends whatever string content arrives straight back as the reply to the request kept in the
 * HiMap.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.webapp.utils.HiMap;
import com.baidu.hi.webapp.utils.JsFunction;

class ServiceNoteHiMapCallback2 implements JsFunction<String> {
    private final HiMap hiMap;

    ServiceNoteHiMapCallback2(ServiceNoteModule module, HiMap hiMap) {
        this.hiMap = hiMap;
    }

    @Override
    public void call(String content) {
        hiMap.reply(content);
    }
}
