/*
 * Sparse map from slot to item, shared with the pager adapter.
 */
package com.baidu.browser.sailor.feature.webViewpager;

import android.util.SparseArray;

/**
 * The pictures of the pages of a swipe, by their slot: 0 the earlier page, 1 the later one.
 */
class SnapshotStore {

    private final SparseArray<SnapshotItem> items = new SparseArray<>();

    SnapshotItem getItem(int index) {
        return items.get(index);
    }

    void setItem(SnapshotItem item, int index) {
        items.put(index, item);
    }

    /** @return the number of slots, counting to the highest one filled */
    int getCount() {
        // The count is the highest key plus one, not the number of entries: a store holding only
        // slot 1 reports 2, leaving slot 0 for the adapter to create.
        return items.size() == 0 ? 0 : items.keyAt(items.size() - 1) + 1;
    }

    /** Frees the pictures of every slot but the one given (-1: of all) and drops those slots. */
    void recycleItems(int keepIndex) {
        // The loop walks backwards because removeAt shifts the entries after the removed one.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.keyAt(i) != keepIndex) {
                items.valueAt(i).reset(true);
                items.removeAt(i);
            }
        }
    }
}
