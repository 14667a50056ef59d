/*
 * Applies one view type to every page view the control holds, packaged as a task that can be
 * queued and run later.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import com.baidu.webkit.sdk.WebView.WebViewType;

/**
 * Sets the kind of every live view.
 */
final class SetWebViewTypeAction implements Runnable {

    private final MultiWebViewControl control;
    private final WebViewType type;

    SetWebViewTypeAction(MultiWebViewControl control, WebViewType type) {
        this.control = control;
        this.type = type;
    }

    @Override
    public void run() {
        // The views are gathered when run is called, so the set touched is the one alive at that
        // time.
        control.forEachEntry(new MultiWebViewControl.EntryVisitor() {
            @Override
            public void visit(MultiWebViewControl.HistoryEntry entry) {
                // Entries with no view are skipped.
                if (entry.webView != null) {
                    entry.webView.setWebViewType(type);
                }
            }
        });
    }
}
