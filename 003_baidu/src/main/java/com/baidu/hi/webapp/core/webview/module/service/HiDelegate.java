package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.webapp.utils.JsFunction;

/**
 * A listener a module registers with the page's screen, handed the value each time the screen
 * calls it; it answers whether it took the value.
 */
public abstract class HiDelegate implements JsFunction<Object> {

    public abstract boolean onCall(Object arg);

    @Override
    public void call(Object value) {
        onCall(value);
    }
}
