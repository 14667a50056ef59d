/*
 * Starts a TCP preconnect or a data prefetch for the URL a PreloadStrategy carries, once per new
 * keyword and URL. preloadWithSource hands the query to preloadIfNeeded, which compares it with
 * the remembered keyword and URL, dispatches on the PreloadType and then remembers the new pair.
 */
package com.baidu.browser.sailor.feature.preload;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.WebView;

/**
 * 预加载Feature，按策略进行TCP预连接或数据预拉取。
 *
 */
public class PreloadFeature extends Feature {

    public static class PreloadStrategy {

        private PreloadType preloadType;
        private byte type;
        private String url;

        public PreloadType getPreloadType() {
            return preloadType;
        }
    }

    public static enum PreloadType {
        DNS_PRE_RESOLVE, // DNS预解析
        TCP_PRE_CONNECT,// TCP预连接
        DATA_PRE_REQUEST, // 数据预拉取
        PRE_RENDER // 预渲染
    }

    /**
     * Keyword and URL of the last preload acted on; a later call matching either one is skipped.
     */
    private String preloadKeyword;
    private String preloadUrl;

    public PreloadFeature(Context context) {
        super(context);
    }

    private void preloadIfNeeded(String aKeyword, String aUrl, PreloadStrategy
            strategy) {
        BdLog.d("aKeyword: " + aKeyword + ", aUrl: " + aUrl + ", mPreloadKeyword: "
                + preloadKeyword + ", mPreloadUrl: " + preloadUrl);
        if (null == strategy) {
            BdLog.e("can not find correct strategy." + aUrl);
            return;
        }
        PreloadType preloadType = strategy.getPreloadType();
        BdLog.d(strategy.url + ", type: " + strategy.type);
        String preloadUrl = strategy.url;
        // The target is strategy.url; aUrl only appears in logs. An empty keyword or target ends
        // the call with the remembered pair unchanged.
        if (TextUtils.isEmpty(aKeyword) || TextUtils.isEmpty(preloadUrl)) {
            return;
        }
        // Either match alone skips: after keyword "a" with URL u1, a call with "a" and u2 does
        // nothing.
        if (TextUtils.equals(aKeyword, preloadKeyword) || TextUtils.equals(
                preloadUrl, this.preloadUrl)) {
            return;
        }

        Context context = getContext();
        BdLog.d("get new keyword and sug item, repreload new item. preloadUrl: " +
                preloadUrl);
        if (preloadType == PreloadType.TCP_PRE_CONNECT) {
            WebView.preconnectUrl(preloadUrl, context);
        } else if (preloadType == PreloadType.DATA_PRE_REQUEST) {
            // Keeps one prefetch at a time by cancelling the remembered URL before starting the
            // new one.
            if (!TextUtils.isEmpty(this.preloadUrl)) {
                BdWebView.cancelPreload(this.preloadUrl);
            }
            BdWebView.startPreload(preloadUrl);
        }
        // DNS_PRE_RESOLVE and PRE_RENDER start nothing here, yet they still reach this point and
        // update the remembered pair.
        this.preloadKeyword = aKeyword;
        this.preloadUrl = preloadUrl;
    }

    /**
     * source must be non-null; its getUrl result becomes aUrl.
     */
    public void preloadWithSource(String query, PreloadSource source, PreloadStrategy
            strategy) {
        preloadIfNeeded(query, source.getUrl(), strategy);
    }

    @Override
    public String getName() {
        return "PRELOAD";
    }
}
