/*
 * Stops the page load in the view of the history entry at a fixed index, packaged as a task that
 * can be queued.
 */
package com.baidu.browser.sailor.platform.multiwebview;

/**
 * Stops the loading of the view of the entry at that index.
 */
final class StopEntryAction implements Runnable {

    private final MultiWebViewControl control;
    private final int index;

    StopEntryAction(MultiWebViewControl control, int index) {
        this.control = control;
        this.index = index;
    }

    @Override
    public void run() {
        // The entry is looked up at run time. A null entry, or one without a view, is skipped.
        MultiWebViewControl.HistoryEntry entry = control.getEntry(index);
        if (entry != null && entry.webView != null) {
            entry.webView.stopLoading();
        }
    }
}
