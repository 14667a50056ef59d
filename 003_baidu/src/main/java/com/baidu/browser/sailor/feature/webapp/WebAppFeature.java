/*
 * Tracks one web app's start url and whether its page has finished loading from the server.
 * onInitLoadContext resets both for each new load context. onPageFinishedFromServer sets the flag,
 * and onClickAddWebApp falls back to the start url.
 */
package com.baidu.browser.sailor.feature.webapp;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * Web apps: a page can ask to be added to the home screen, and a page opened as a web app remembers
 * where it started until the page says it has finished loading from its server.
 */
public class WebAppFeature extends Feature {

    public static final String NAME = "WEBAPP";

    /**
     * Null until the first onInitLoadContext call.
     */
    private String initUrl;
    private boolean pageFinishedFromServer;

    public WebAppFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void onInitLoadContext(BdWebView view, String initLoadUrl) {
        initUrl = initLoadUrl;
        // Each new context starts unfinished, so the flag never carries over from an earlier page.
        pageFinishedFromServer = false;
    }

    /** The page asks to be added as an app: its address goes to the host for a shortcut. */
    public void onClickAddWebApp(String title, String url, String iconUrl, String params) {
        // An empty url from the page falls back to the start url; if both are empty, no shortcut
        // is requested.
        String target = !TextUtils.isEmpty(url) ? url : initUrl;
        if (!TextUtils.isEmpty(target)) {
            BdSailor.getInstance().getSailorClient().onAddToLauncher(target);
        }
    }

    public void onPageFinishedFromServer() {
        pageFinishedFromServer = true;
    }

    public boolean isPageFinishedFromServer() {
        return pageFinishedFromServer;
    }

    public String getInitUrl() {
        return initUrl;
    }
}
