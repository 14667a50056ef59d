/*
 * Turns each value the screen passes into text and hands it to onCall, always with a null
 * callback.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.webapp.utils.JsFunction;

/**
 * A listener a module registers with the page's screen, told each time the screen calls it, with
 * the value as text (JSON for anything but text). No page function comes with the call.
 */
public abstract class JSFunctionRegeditCallback implements JsFunction<Object> {

    public abstract void onCall(String data, JBCallback callback);

    @Override
    public void call(Object value) {
        // Null and strings pass through unchanged; any other value is serialised with fastjson, so
        // a map becomes its JSON object text.
        onCall(value == null || value instanceof String ? (String) value : JSON.toJSONString(value), null);
    }
}
