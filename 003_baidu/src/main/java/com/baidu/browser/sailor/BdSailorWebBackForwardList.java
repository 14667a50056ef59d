/*
 * Read-only wrapper that answers every query from the BackForwardState it was given, adding no
 * copy or checks of its own.
 */
package com.baidu.browser.sailor;

import com.baidu.browser.sailor.webkit.BackForwardState;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;

/**
 * A snapshot of the back/forward list of a {@link BdSailorWebView}: later navigation does not
 * change it.
 */
public class BdSailorWebBackForwardList {

    private final BackForwardState mState;

    public BdSailorWebBackForwardList(BackForwardState state) {
        // state must be non-null, since every getter dereferences it.
        mState = state;
    }

    public int getCurrentIndex() {
        return mState.getCurrentIndex();
    }

    public int getSize() {
        return mState.getHistorySize();
    }

    /** @return the entry at that index, or null when there is none */
    public BdWebHistoryItem getItemAtIndex(int index) {
        // Index checks are left to the state.
        return mState.getHistoryItem(index);
    }

    public BdWebHistoryItem getCurrentItem() {
        return mState.getCurrentHistoryItem();
    }
}
