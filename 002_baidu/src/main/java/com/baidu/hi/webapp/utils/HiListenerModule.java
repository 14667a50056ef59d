/*
 * Gives bridge modules two ways to reach their page's screen: registering listeners by event name,
 * and calling a listener by name. Every registerJsFunction form adapts its callback into a
 * JsFunction and hands it to the screen from getWebSupport, so all of them throw when the page's
 * context is not such a screen. executeJsFunction goes out through CallJsFunctionEvent by name
 * alone.
 */
package com.baidu.hi.webapp.utils;

import android.content.Context;

import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.jsbridge.module.BaseJBCallback;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBListener;

import com.baidu.hi.jsbridge.module.JsListenerModule;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.presenters.WebViewPresenter;

/**
 * A bridge module of the program's pages that also calls page listeners. Its calls act on the
 * screen showing the page ({@link #getWebSupport()}).
 */
public abstract class HiListenerModule extends JsListenerModule {

    /**
     * @return the screen showing the page the module serves
     * @throws IllegalStateException when the page is not shown by such a screen
     */
    protected WebViewPresenter getWebSupport() {
        Context context = getContext();
        // The context itself must be the screen; no wrapping context is unwrapped, so any other
        // context fails loudly instead of losing the listener.
        if (context instanceof WebViewPresenter) {
            return (WebViewPresenter) context;
        }
        throw new IllegalStateException("page is not shown by a web view screen: " + context);
    }

    /**
     * Calls the listener registered under the name with the result, on the main thread; the mark
     * tells the log which call this answers.
     */
    protected void executeJsFunction(String name, String mark, Object result) {
        LogUtil.d("HiListenerModule", "executeJsFunction: " + name + " (" + mark + ")");
        CallJsFunctionEvent.callFunction(name, result);
    }

    /**
     * Registers a listener the screen calls on the event of the given name.
     */
    protected void registerJsFunction(String name, JsFunction<?> function) {
        getWebSupport().registerJsFunction(name, function);
    }

    /**
     * Registers a listener the screen calls on the event of the given name, with the event's
     * values.
     */
    protected void registerJsFunction(String name, final JBListener listener) {
        registerJsFunction(name, new JsFunction<Object>() {
            @Override
            public void call(Object value) {
                // An array value is spread as the arguments; any other value becomes a one-element
                // array, so null arrives as [null].
                listener.onResult(value instanceof Object[] ? (Object[]) value : new Object[] {value});
            }
        });
    }

    /**
     * Registers a listener the screen calls on the event of the given name, with the event as
     * JSON text.
     */
    protected void registerJsFunction(String name, final BaseJBCallback callback) {
        registerJsFunction(name, new JsFunction<Object>() {
            @Override
            public void call(Object value) {
                // The value is passed as it is, without wrapping it in an array.
                callback.onEvent(value);
            }
        });
    }

    /**
     * Registers a page callback the screen calls on the event of the given name, with the event's
     * values as its arguments.
     */
    protected void registerJsFunction(String name, final JBCallback callback) {
        registerJsFunction(name, new JsFunction<Object>() {
            @Override
            public void call(Object value) {
                // Spreads values like the listener form: an array gives its items as arguments,
                // and anything else gives one argument.
                callback.apply(value instanceof Object[] ? (Object[]) value : new Object[] {value});
            }
        });
    }
}
