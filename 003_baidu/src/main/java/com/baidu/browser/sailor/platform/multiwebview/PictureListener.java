/*
 * Watches for the preloading view's first picture and then switches it in. The listener detaches
 * itself, so the switch happens once.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import android.graphics.Picture;
import android.webkit.WebView;

import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * Watches the view loading in the background: once it has drawn its first picture it is switched
 * in, and the watch ends.
 */
@SuppressWarnings("deprecation")
final class PictureListener implements WebView.PictureListener {

    private final MultiWebViewControl control;

    PictureListener(MultiWebViewControl control) {
        this.control = control;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        BdWebView preload = control.preloadWebView;
        // Pictures from any other view are ignored, and so are pictures arriving after the preload
        // was cleared.
        if (preload == null || view != preload) {
            return;
        }
        preload.setPictureListener(null);
        // The listener and the field are cleared before the switch, so later pictures or a
        // re-entrant call cannot switch the same view twice.
        control.preloadWebView = null;
        control.switchWebView(preload);
    }
}
