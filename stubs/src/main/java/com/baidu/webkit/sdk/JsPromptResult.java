/*
 * Stand-in for the in-app browser engine's JsPromptResult (com.baidu.webkit.sdk): here the engine is
 * Android's own WebView, and this type carries the same calls over to android.webkit.
 */
package com.baidu.webkit.sdk;

public class JsPromptResult extends JsResult {

    private final android.webkit.JsPromptResult promptResult;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
        this.promptResult = result;
    }

    public void confirm(String result) {
        if (promptResult != null) {
            promptResult.confirm(result);
        }
    }
}
