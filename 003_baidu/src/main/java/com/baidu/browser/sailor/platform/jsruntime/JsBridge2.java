package com.baidu.browser.sailor.platform.jsruntime;

/**
 * A set of calls pages make by name through the browser's script bridge. A bridge answers the
 * methods it knows; the others are left unanswered.
 */
public interface JsBridge2 {

    /** A page calls the method with its params; the answer goes to the callback in the page. */
    default void dispatch(String method, String params, String callback) {
    }

    /** The answer for a page's callback is ready. */
    default void onJsCallback(String originUrl, String data, String jsCallback) {
    }
}
