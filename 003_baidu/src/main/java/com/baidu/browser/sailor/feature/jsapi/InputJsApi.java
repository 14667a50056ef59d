/*
 * Routes input-related page calls to queued tasks that show the host's comment panel or its
 * validation component.
 */
package com.baidu.browser.sailor.feature.jsapi;

import android.text.TextUtils;

import com.baidu.browser.sailor.platform.featurecenter.JsFeature;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * 输入框相关jsapi.
 */
public class InputJsApi extends JsFeature {

    @Override
    public void dispatch(String method, String aParams, String callbackUrl) {
        // The webview is captured before releaseWebViewReference, so each posted task keeps the
        // view it was called from. Unknown method names post nothing.
        final BdWebView webView = this.mWebView;
        
        releaseWebViewReference();
        
        if (TextUtils.equals(method, "showCommonInput")) {
            RegexUtil.postTask(new CommonInputRunnable(this, webView, aParams, callbackUrl));
        } else if (TextUtils.equals(method, "showValidateComponent")) {
            RegexUtil.postTask(new ValidateComponentRunnable(this, webView, aParams, callbackUrl));
        }
    }

}
