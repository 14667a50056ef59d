/*
 * Stand-in for the in-app browser engine's JsResult (com.baidu.webkit.sdk): here the engine is
 * Android's own WebView, and this type carries the same calls over to android.webkit.
 */
package com.baidu.webkit.sdk;

public class JsResult {

    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public final void cancel() {
        if (result != null) {
            result.cancel();
        }
    }

    public final void confirm() {
        if (result != null) {
            result.confirm();
        }
    }
}
