/*
 * Closes the row left swiped open in the fragment's adapter on every scroll state change,
 * including when scrolling starts, so no row stays open while the list moves.
 */
package com.baidu.hi.voice.record.list;

import android.support.v7.widget.RecyclerView;

class RecordScrollListener extends RecyclerView.OnScrollListener {
    final RecordListFragment outer;

    RecordScrollListener(RecordListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        outer.adapter.closeOpenedItem();

        super.onScrollStateChanged(recyclerView, newState);
    }
}
