/*
 * Calls reloadNow() on the view of the entry at the given index.
 */
package com.baidu.browser.sailor.platform.multiwebview;

/**
 * Loads the page of the entry at that index again, at once.
 */
final class ReloadEntryAtAction implements Runnable {

    private final MultiWebViewControl control;
    private final int index;

    ReloadEntryAtAction(MultiWebViewControl control, int index) {
        this.control = control;
        this.index = index;
    }

    @Override
    public void run() {
        MultiWebViewControl.HistoryEntry entry = control.getEntry(index);
        // When the entry or its view is missing, nothing happens.
        if (entry != null && entry.webView != null) {
            entry.webView.reloadNow();
        }
    }
}
