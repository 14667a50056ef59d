/*
 * Takes a list of the entries when constructed and, when run, takes the view of each one other
 * than the main view out of the view manager and destroys that entry.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import com.baidu.browser.sailor.webkit.BdWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Frees the views of all the entries there were when it was made, but the main view.
 */
final class ClearAllEntriesAction implements Runnable {

    private final MultiWebViewControl control;
    /**
     * Filled in the constructor, so entries added between construction and run() are left alone.
     */
    private final List<MultiWebViewControl.HistoryEntry> old = new ArrayList<>();

    ClearAllEntriesAction(MultiWebViewControl control) {
        this.control = control;
        control.forEachEntry(new MultiWebViewControl.EntryVisitor() {
            @Override
            public void visit(MultiWebViewControl.HistoryEntry entry) {
                old.add(entry);
            }
        });
    }

    @Override
    public void run() {
        // The main view is fetched at run time and compared by reference, so it survives even if
        // it became main after construction.
        BdWebView main = control.getViewManager().getMainWebView();
        for (MultiWebViewControl.HistoryEntry entry : old) {
            if (entry.webView != main) {
                // The view is removed from the manager before its entry is destroyed.
                control.getViewManager().removeWebView(entry.webView);
                control.destroyEntry(entry);
            }
        }
    }
}
