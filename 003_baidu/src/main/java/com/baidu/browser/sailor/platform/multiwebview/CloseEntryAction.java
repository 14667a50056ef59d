/*
 * Finds the entry at the index and removes it by its id.
 */
package com.baidu.browser.sailor.platform.multiwebview;

/**
 * Frees the view of the entry at that index, keeping what is needed to bring it back.
 */
final class CloseEntryAction implements Runnable {

    private final MultiWebViewControl control;
    private final int index;

    CloseEntryAction(MultiWebViewControl control, int index) {
        this.control = control;
        this.index = index;
    }

    @Override
    public void run() {
        MultiWebViewControl.HistoryEntry entry = control.getEntry(index);
        // When getEntry gives back null, run() does nothing.
        if (entry != null) {
            control.removeEntry(entry.id);
        }
    }
}
