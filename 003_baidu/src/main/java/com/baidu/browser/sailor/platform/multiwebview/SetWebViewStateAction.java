/*
 * Applies a view state to the control's current view, packaged as a task that can be queued.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.WebView.WebViewState;

/**
 * Sets the state of the view shown.
 */
final class SetWebViewStateAction implements Runnable {

    private final MultiWebViewControl control;
    private final WebViewState state;

    SetWebViewStateAction(MultiWebViewControl control, WebViewState state) {
        this.control = control;
        this.state = state;
    }

    @Override
    public void run() {
        // The current view is looked up only when the task runs, so it reaches whichever view is
        // shown then. With no view, nothing happens.
        BdWebView view = control.getCurrentView();
        if (view != null) {
            view.setWebViewState(state);
        }
    }
}
