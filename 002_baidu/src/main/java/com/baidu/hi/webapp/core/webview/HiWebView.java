/*
 * Wraps the Sailor web view so the app's web container can set it up in one place.
 * setDefaultSettings turns on JavaScript, storage, zoom and wide-viewport layout, and init
 * installs a HiWebViewClient and a HiWebChromeClient. setWebController then hands one
 * WebViewCallback to both clients. init must run before setWebController, because setWebController
 * calls into the two client fields that only init assigns.
 */
package com.baidu.hi.webapp.core.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.browser.sailor.BdSailorWebSettings;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.hi.jsbridge.common.IWebView;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.webkit.sdk.WebSettings;

/**
 * web容器的web类
 */
public class HiWebView extends BdSailorWebView implements IWebView {
    /**
     * Assigned only in init, so it is null until init runs.
     */
    private HiWebChromeClient mHiWebChromeClient;
    private HiWebViewClient mWebViewClient;

    public HiWebView(final Context context) {
        super(context);
    }

    public HiWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HiWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes a null callback, so the script runs but its result is dropped.
     */
    public void evaluateJavascript(final String jsString) {
        evaluateJavascript(jsString, null);
    }

    /**
     * 初始化view
     */
    public void init() {
        // Each call builds fresh clients, which discards any callback set earlier through
        // setWebController.
        mWebViewClient = new HiWebViewClient();
        setWebViewClient(mWebViewClient);
        mHiWebChromeClient = new HiWebChromeClient();
        setWebChromeClient(mHiWebChromeClient);
    }

    /**
     * 程序化生成settings。
     *
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void setDefaultSettings() {
        Context context = getContext();
        BdSailorWebSettings settings = getSettings();
        // All settings are skipped when the engine returns no settings object.
        if (null != settings) {
            settings.setJavaScriptEnabled(true);
            settings.setLightTouchEnabled(false);

            settings.setNeedInitialFocus(false);

            // 设置webview打开图片自动加载
            settings.setLoadsImagesAutomatically(true);

            // 设置WebView支持缩放
            settings.setSupportZoom(true);

            // 设置支持内建缩放
            settings.setBuiltInZoomControls(true);

            // 设置默认编码
            settings.setDefaultTextEncodingName("GBK");

            // 设置WebView默认放大规则
            settings.setLoadWithOverviewMode(true);

            // 自适应分辨率
            settings.setUseWideViewPort(true);

            // 渲染优先级
            settings.setRenderPriority(WebSettings.RenderPriority.NORMAL);

            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);

            settings.setAppCacheEnabled(true);

            settings.setAllowUniversalAccessFromFileURLs(false);

            // Without a context the three storage paths below are left unset.
            if (null != context) {
                // getDir with mode 0 opens or creates a private app directory, so each store gets
                // its own folder, such as app_geolocation.
                settings.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());
                settings.setDatabasePath(context.getDir("databases", 0).getPath());
                settings.setAppCachePath(context.getDir("appcache", 0).getPath());
            }

            settings.setPluginState(WebSettings.PluginState.OFF);
            settings.setSupportMultipleWindows(false); //禁用多窗口
            settings.setDisplayZoomControls(false);
        }
    }

    public void setOnLongClick(final View.OnLongClickListener l) {
        setOnLongClickListener(l);
    }

    /**
     * Replaces the engine's user agent with the string from ToastUtil.getUserAgent, and does
     * nothing when settings are unavailable.
     */
    public void setProductInfoOfUserAgent() {
        if (null != getSettings()) {
            getSettings().setUserAgentString(ToastUtil.getUserAgent());
        }
    }

    /**
     * The same callback receives both chrome events and page events.
     */
    public void setWebController(final WebViewCallback webViewListener) {
        mHiWebChromeClient.setWebController(webViewListener);
        mWebViewClient.setIWebEvenListener(webViewListener);
    }

}
