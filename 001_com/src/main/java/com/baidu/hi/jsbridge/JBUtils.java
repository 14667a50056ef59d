/*
 * Turns a JS function name and native values into a self-invoking script, converting each value
 * with toJs, and runs it in either an Android WebView or an IWebView. Both overloads share
 * buildCall.
 */
package com.baidu.hi.jsbridge;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.jsbridge.common.IWebView;
import com.baidu.hi.jsbridge.module.JsObject;

/**
 * Builds the JS that calls a page's function with native values, and runs it in a web view.
 */
public final class JBUtils {

    private JBUtils() {
    }

    /**
     * Calls the page function of the given (dotted) name with the values; nothing happens when the
     * page has no such function.
     */
    public static void callJsMethod(String method, WebView webView, Object... params) {
        // The null callback discards the script's result.
        webView.evaluateJavascript(buildCall(method, params), null);
    }

    public static void callJsMethod(String method, IWebView webView, Object... params) {
        webView.evaluateJavascript(buildCall(method, params));
    }

    static String buildCall(String method, Object... params) {
        StringBuilder args = new StringBuilder();
        // A null params array gives an empty argument list, so buildCall("a.b") calls f() with no
        // arguments.
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    args.append(',');
                }
                args.append(toJs(params[i]));
            }
        }
        // For example, buildCall("app.on", 1, "x") yields a call f(1,"x"). method is inserted as
        // raw script text and also inside single quotes in the log message, so it must be a valid
        // expression without a single quote.
        return "(function(){try{var f=" + method + ";if(typeof f==='function'){f(" + args
                + ");}}catch(e){console.log('" + method + ": '+e);}})();";
    }

    /**
     * @return the JS literal of a native value: bridge objects give their own form, the rest JSON
     */
    static String toJs(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof JsObject) {
            return ((JsObject) value).convertJS();
        }
        // Non-bridge values go through fastjson, so a string becomes a quoted JSON string and a
        // number stays bare.
        return JSON.toJSONString(value);
    }
}
