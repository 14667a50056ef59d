/*
 * Wraps one page view's engine settings and adds the browser's own per-view options.
 * initDefaultSettings sets the starting values once. After that, update is called by the observed
 * BdSailorSettings and copies its user agent and no-picture mode onto the engine settings. The
 * file-scheme option is also pushed into the view's SecureProcessor, so the two always agree; the
 * preload and prompt options are only stored here for other code to read.
 */
package com.baidu.browser.sailor.webkit;

import android.content.Context;

import com.baidu.browser.sailor.BdSailorSettings;
import com.baidu.webkit.sdk.WebSettings;

import java.util.Observable;
import java.util.Observer;

/**
 * The settings of one page view: the engine's settings plus the browser's own, kept in step with
 * the browser-wide {@link BdSailorSettings} it watches.
 */
public class BdWebSettings implements Observer {

    /** Whether the next page of a paged article is loaded ahead. */
    public enum PreloadState {
        OFF,
        ON,
        WIFI_ONLY
    }

    private final WebSettings settings;
    private final BdWebView webView;
    /**
     * Starts at OFF, and the setter maps null back to OFF, so the getter never returns null.
     */
    private PreloadState preloadState = PreloadState.OFF;
    private boolean enableFileSchemaOnPrivate;
    /**
     * Only stored; nothing in this class acts on it.
     */
    private boolean enableJsPromptSailor;

    public BdWebSettings(WebSettings settings, BdWebView webView) {
        this.settings = settings;
        this.webView = webView;
    }

    public WebSettings getWebSettings() {
        return settings;
    }

    /** The settings every page view starts with. */
    @SuppressWarnings("deprecation")
    public void initDefaultSettings(Context context) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // These stay off here, and SecureProcessor.applySecurityPolicy turns them off again at
        // each page start, so a file: page cannot read other files through these routes.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(true);
        // getDir creates the private "geolocation" directory when it is missing, so the engine
        // always gets an existing path.
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
    }

    /** Takes a change of the browser-wide settings. */
    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (!(observable instanceof BdSailorSettings)) {
            return;
        }
        BdSailorSettings sailorSettings = (BdSailorSettings) observable;
        String ua = sailorSettings.getUserAgent();
        // A null or empty agent leaves the current one in place, so the engine never gets a blank
        // user agent.
        if (ua != null && ua.length() > 0) {
            settings.setUserAgentString(ua);
        }
        // Both lines read the same flag. With no-picture mode on, images are neither loaded
        // automatically nor fetched from the network; with it off, both are allowed again.
        settings.setLoadsImagesAutomatically(!sailorSettings.isNoPicMode());
        settings.setBlockNetworkImage(sailorSettings.isNoPicMode());
    }

    public PreloadState getPreloadStateExt() {
        return preloadState;
    }

    public void setPreloadStateExt(PreloadState state) {
        preloadState = state != null ? state : PreloadState.OFF;
    }

    /** Whether file: pages may read the program's private files. */
    public boolean getEnableFileSchemaOnPrivate() {
        return enableFileSchemaOnPrivate;
    }

    public void setEnableFileSchemaOnPrivate(boolean enable) {
        enableFileSchemaOnPrivate = enable;
        // The secure processor reads this flag in interceptRequest; without this call, private
        // file requests would still be answered with an empty page.
        webView.getSecureProcessor().setFileSchemaOnPrivate(enable);
    }

    /** Whether scripts reach Java objects through prompt calls instead of the engine's bridge. */
    public boolean getEnableJsPromptSailor() {
        return enableJsPromptSailor;
    }

    public void setEnableJsPromptSailor(boolean enable) {
        enableJsPromptSailor = enable;
    }
}
