/*
 * Adds one bridge object to the page view of every entry under the given name. It runs on whatever
 * thread calls run().
 */
package com.baidu.browser.sailor.platform.multiwebview;

import com.baidu.browser.sailor.platform.jsruntime.JsBridge2;

/**
 * Makes the script bridge reachable by its name in the pages of every live view.
 */
final class AddJsBridgeAction implements Runnable {

    private final MultiWebViewControl control;
    private final JsBridge2 bridge;
    private final String name;

    AddJsBridgeAction(MultiWebViewControl control, JsBridge2 bridge, String name) {
        this.control = control;
        this.bridge = bridge;
        this.name = name;
    }

    @Override
    public void run() {
        control.forEachEntry(new MultiWebViewControl.EntryVisitor() {
            @Override
            public void visit(MultiWebViewControl.HistoryEntry entry) {
                // Entries whose view has been freed have none, and are skipped.
                if (entry.webView != null) {
                    // Every view gets the same bridge instance, so any state it keeps is shared
                    // across the views.
                    entry.webView.addJavascriptInterface(bridge, name);
                }
            }
        });
    }
}
