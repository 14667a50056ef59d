/*
 * Adapts the web engine's prompt result to the bridge's IPromptResult by passing confirm straight
 * through. When the wrapped result is null, confirm does nothing and the prompt is left
 * unanswered.
 */
package com.baidu.hi.webapp.utils;

import com.baidu.hi.jsbridge.common.IPromptResult;
import com.baidu.webkit.sdk.JsPromptResult;

/**
 * The answer to a page's window.prompt, as the JS bridge sees it: confirming it hands the string
 * back to the page as the prompt's return value.
 */
public class JsPromptResult2 implements IPromptResult {

    private final JsPromptResult result;

    public JsPromptResult2(final JsPromptResult result) {
        this.result = result;
    }

    @Override
    public void confirm(final String jsMsg) {
        if (result != null) {
            result.confirm(jsMsg);
        }
    }
}
