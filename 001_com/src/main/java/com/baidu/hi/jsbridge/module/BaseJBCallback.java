/*
 * Subclasses receive every event as text through jsCallback, and onEvent is the single entry point
 * that does the conversion.
 */
package com.baidu.hi.jsbridge.module;

/**
 * Hears an event the screen reports to a page as JSON text, to hand it on to the page's function.
 */
public abstract class BaseJBCallback {

    protected abstract void jsCallback(String jsonStr);

    /**
     * Hands the event's value on as JSON text (text as it is).
     */
    public void onEvent(Object value) {
        jsCallback(value == null || value instanceof String ? (String) value
                : com.alibaba.fastjson.JSON.toJSONString(value));
    }
}
