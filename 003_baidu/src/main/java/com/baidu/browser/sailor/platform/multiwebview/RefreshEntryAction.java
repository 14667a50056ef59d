/*
 * Loads the entry's current address again as a fresh load through loadUrl().
 */
package com.baidu.browser.sailor.platform.multiwebview;

/**
 * Opens the address of the entry at that index anew, as a new load of it.
 */
final class RefreshEntryAction implements Runnable {

    private final MultiWebViewControl control;
    private final int index;

    RefreshEntryAction(MultiWebViewControl control, int index) {
        this.control = control;
        this.index = index;
    }

    @Override
    public void run() {
        MultiWebViewControl.HistoryEntry entry = control.getEntry(index);
        // Missing entries, freed views and views with no address are skipped.
        if (entry != null && entry.webView != null && entry.webView.getUrl() != null) {
            entry.webView.loadUrl(entry.webView.getUrl());
        }
    }
}
