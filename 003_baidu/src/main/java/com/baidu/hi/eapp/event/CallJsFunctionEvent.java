/*
 * Wraps a key and a result in an immutable event. callFunction builds one and posts it through
 * HiApplication, and subscribers match the key to find the registered JS function that gets the
 * result.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.HiApplication;

/**
 * 调用网页中注册的 JS 函数: the page that registered a JS function under the key calls it with the
 * result.
 */
public class CallJsFunctionEvent extends BaseEvent {
    private final String key;
    /**
     * result is typed Object, so any value can be passed on; converting it for the page is left to
     * the receiver.
     */
    private final Object result;

    public CallJsFunctionEvent(final String key, final Object result) {
        this.key = key;
        this.result = result;
    }

    /**
     * Posts the event on the main thread; pages with no function under the key ignore it.
     */
    public static void callFunction(final String key, final Object result) {
        HiApplication.getInstance().postEvent(new CallJsFunctionEvent(key, result));
    }

    public String getKey() {
        return key;
    }

    public Object getResult() {
        return result;
    }
}
