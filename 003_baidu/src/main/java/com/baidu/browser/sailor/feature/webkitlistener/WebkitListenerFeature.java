/*
 * Turns itself on when the page engine reports it is ready. Until then isEnable() stays false,
 * because the base class leaves the status unset, and features that ask for the engine find it
 * off.
 */
package com.baidu.browser.sailor.feature.webkitlistener;

import android.content.Context;

import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;

/**
 * Watches the page engine: the feature is on once the engine is ready, so features that need the
 * engine can ask it.
 */
public class WebkitListenerFeature extends Feature implements IWebkitLoaderListener {

    public static final String NAME = "WEBKITLISTENER";

    public WebkitListenerFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        // Feature lookups by name use this key, so it must stay unique among the registered
        // features.
        return NAME;
    }

    @Override
    public void onWebkitReady() {
        // Nothing here turns the feature off again, so once the engine is ready the feature stays
        // on.
        enable();
    }
}
