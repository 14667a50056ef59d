/*
 * Thin adapter over one view's android.webkit.WebSettings. Each setter writes straight through, so
 * a change applies to that view only and at once, and nothing is cached here. The one exception
 * reads the browser-wide BdSailorSettings instead.
 */
package com.baidu.browser.sailor;

import com.baidu.webkit.sdk.WebSettings;

/**
 * Settings of a {@link BdSailorWebView}. The page engine here is Android's own WebView, so every
 * setting is handed on to its android.webkit.WebSettings.
 */
public class BdSailorWebSettings {

    private final android.webkit.WebSettings settings;

    /**
     * Package-private: BdSailorWebView makes one from its own WebView's settings, which must be
     * non-null.
     */
    BdSailorWebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    @SuppressWarnings("deprecation")
    public void setLightTouchEnabled(boolean flag) {
        settings.setLightTouchEnabled(flag);
    }

    public void setNeedInitialFocus(boolean flag) {
        settings.setNeedInitialFocus(flag);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        // false keeps pictures from loading; it is not tied to the no-picture mode of
        // BdSailorSettings here.
        settings.setLoadsImagesAutomatically(flag);
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        settings.setDisplayZoomControls(enabled);
    }

    public void setDefaultTextEncodingName(String encoding) {
        settings.setDefaultTextEncodingName(encoding);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    @SuppressWarnings("deprecation")
    public void setRenderPriority(WebSettings.RenderPriority priority) {
        // Maps the sdk enum to Android's by constant name, so NORMAL becomes
        // RenderPriority.NORMAL; a name Android lacks makes valueOf throw
        // IllegalArgumentException.
        settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
    }

    public void setDatabaseEnabled(boolean flag) {
        settings.setDatabaseEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    @SuppressWarnings("deprecation")
    public void setAppCacheEnabled(boolean flag) {
        settings.setAppCacheEnabled(flag);
    }

    @SuppressWarnings("deprecation")
    public void setAppCachePath(String appCachePath) {
        settings.setAppCachePath(appCachePath);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        settings.setAllowUniversalAccessFromFileURLs(flag);
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    @SuppressWarnings("deprecation")
    public void setGeolocationDatabasePath(String databasePath) {
        settings.setGeolocationDatabasePath(databasePath);
    }

    @SuppressWarnings("deprecation")
    public void setDatabasePath(String databasePath) {
        settings.setDatabasePath(databasePath);
    }

    @SuppressWarnings("deprecation")
    public void setPluginState(WebSettings.PluginState state) {
        // Uses the same name mapping as setRenderPriority, for example OFF to PluginState.OFF,
        // with the same exception for a name Android lacks.
        settings.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
    }

    public void setSupportMultipleWindows(boolean support) {
        settings.setSupportMultipleWindows(support);
    }

    /**
     * A percentage of the normal text size: 100 leaves text as it is, and 150 makes it half again
     * as large.
     */
    public void setTextZoom(int textZoom) {
        settings.setTextZoom(textZoom);
    }

    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean save) {
        settings.setSavePassword(save);
    }

    public void setUserAgentString(String ua) {
        // null gives back the engine's default agent; the browser-wide user agent of
        // BdSailorSettings is not applied here.
        settings.setUserAgentString(ua);
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    /** Whether pages may be swiped back and forward: the browser-wide setting. */
    public boolean isGestrueBackForwardEnabled() {
        // There is no per-view setter; a change made through
        // BdSailorSettings.setGestrueBackForwardEnabled is seen by every view.
        return BdSailor.getInstance().getSailorSettings().isGestrueBackForwardEnabled();
    }
}
