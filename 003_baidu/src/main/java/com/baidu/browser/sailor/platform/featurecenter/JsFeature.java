/*
 * A JsBridge2 feature whose onJsCallback ignores its arguments and only calls
 * releaseWebViewReference.
 */
package com.baidu.browser.sailor.platform.featurecenter;

import com.baidu.browser.sailor.platform.jsruntime.JsBridge2;

public class JsFeature extends BdSailorBaseFeature implements JsBridge2 {

    @Override
    public void onJsCallback(String originUrl, String data, String jsCallback) {
        releaseWebViewReference();
    }

}
