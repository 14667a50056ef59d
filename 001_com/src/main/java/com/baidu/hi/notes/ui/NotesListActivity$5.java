/*
 * Scroll listener that drives paging: onScroll records the last visible position on the activity,
 * and when scrolling stops with that position on the final adapter row, onLoadMore is called.
 */
package com.baidu.hi.notes.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class NotesListActivity$5 implements OnScrollListener {
    final NotesListActivity activity;

    NotesListActivity$5(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem,
                                   int visibleItemCount, int totalItemCount) {
        activity.lastVisibleItem = view.getLastVisiblePosition();
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停止且已到列表底部时加载更多
        if (null != activity.notesList.getAdapter() && SCROLL_STATE_IDLE == scrollState
                && activity.lastVisibleItem + 1 == activity.notesList.getAdapter()
                .getCount()) {
            // Example: with 30 rows, a lastVisibleItem of 29 gives 29 + 1 == 30 and loads more; a
            // null adapter skips the check entirely.
            activity.onLoadMore();
        }
    }

}
