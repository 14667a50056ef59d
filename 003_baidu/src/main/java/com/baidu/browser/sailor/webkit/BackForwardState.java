/*
 * Read-only view of a back/forward history, reached by index, with the current position alongside
 * the entries.
 */
package com.baidu.browser.sailor.webkit;

/**
 * The back/forward history of a page view (or of several, combined) as a snapshot.
 */
public interface BackForwardState {

    /** @return the entry shown now, or null */
    BdWebHistoryItem getCurrentHistoryItem();

    /** @return the entry at that index, or null when there is none */
    BdWebHistoryItem getHistoryItem(int index);

    /** @return the index of the entry shown now, -1 when the history is empty */
    int getCurrentIndex();

    int getHistorySize();

    /**
     * Another name for getCurrentHistoryItem; an implementation only has to provide that one.
     */
    default BdWebHistoryItem getCurrentItem() {
        return getCurrentHistoryItem();
    }
}
