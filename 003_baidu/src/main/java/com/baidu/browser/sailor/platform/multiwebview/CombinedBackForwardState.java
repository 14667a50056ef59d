/*
 * Presents several page views' back/forward lists as one list by putting them end to end. Indices
 * are mapped through the views' sizes, and null views count as empty. The current entry is that of
 * the view at currentState.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import com.baidu.browser.sailor.webkit.BackForwardState;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;

/**
 * The history of several page views in a row as one: the entries of the first view, then those of
 * the next, and so on. The current entry is the current one of the view shown.
 */
final class CombinedBackForwardState implements BackForwardState {

    private final BackForwardState[] states;
    private final int currentState;

    private CombinedBackForwardState(BackForwardState[] states, int currentState) {
        this.states = states;
        this.currentState = currentState;
    }

    /** @param currentState the index of the view shown among the states */
    static BackForwardState create(BackForwardState[] states, int currentState) {
        // A null array becomes an empty one, so the loops below need no null check.
        return new CombinedBackForwardState(states != null ? states : new BackForwardState[0], currentState);
    }

    private static int size(BackForwardState state) {
        return state != null ? state.getHistorySize() : 0;
    }

    @Override
    public BdWebHistoryItem getCurrentHistoryItem() {
        // An index outside the array, or a null view, means there is no current entry.
        if (currentState < 0 || currentState >= states.length || states[currentState] == null) {
            return null;
        }
        return states[currentState].getCurrentHistoryItem();
    }

    @Override
    public BdWebHistoryItem getHistoryItem(int index) {
        if (index < 0) {
            return null;
        }
        for (BackForwardState state : states) {
            int size = size(state);
            if (index < size) {
                // With sizes 3, 2 and 4, index 4 skips the first view (4-3=1) and returns item 1
                // of the second.
                return state.getHistoryItem(index);
            }
            index -= size;
        }
        return null;
    }

    @Override
    public int getCurrentIndex() {
        if (currentState < 0 || currentState >= states.length || states[currentState] == null) {
            return -1;
        }
        int before = 0;
        for (int i = 0; i < currentState; i++) {
            before += size(states[i]);
        }
        // With sizes 3, 2 and 4, current view 2 and its own index 1, the result is 3+2+1=6.
        return before + states[currentState].getCurrentIndex();
    }

    @Override
    public int getHistorySize() {
        // The sum of all sizes: 3, 2 and 4 give 9.
        int total = 0;
        for (BackForwardState state : states) {
            total += size(state);
        }
        return total;
    }
}
