/*
 * After a page finishes, creates one spare page view, initialises it and adds it hidden to the
 * view manager, unless a spare is already waiting.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import android.view.View;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.WebViewFactory2;

/**
 * After a page has finished: a new view is made ready and put, hidden, into the container, so the
 * next page opened in a new view doesn't wait for one.
 */
final class PostPageFinishedAction implements Runnable {

    private final MultiWebViewControl control;

    PostPageFinishedAction(MultiWebViewControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        if (control.preparedWebView != null) {
            // Returns while a spare exists, so at most one is kept.
            return;
        }
        BdWebView view = WebViewFactory2.createWebView();
        control.getViewManager().initWebView(view);
        // Hidden before it is added, so it never appears over the current page.
        view.setVisibility(View.INVISIBLE);
        control.getViewManager().addWebView(view, 0);
        control.preparedWebView = view;
    }
}
