/*
 * Handles the page's onPreloadParserFinished notice; other methods are ignored.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.sailor.platform.featurecenter.JsFeature;
import com.baidu.browser.sailor.util.RegexUtil;

/**
 * Sailor预加载JS Api.
 */
public class PreloadJsApi extends JsFeature {

    @Override
    public void dispatch(String aMethod, String aParams, String aFuncName) {
        if ("onPreloadParserFinished".equals(aMethod)) {
            // The webview reference is not touched here, because PreloadRunnable reads it and
            // releases it itself.
            RegexUtil.postTask(new PreloadRunnable(this, aParams));
        }
    }

}
