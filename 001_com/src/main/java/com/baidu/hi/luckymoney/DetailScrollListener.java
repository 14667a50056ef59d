/*
 * Turns raw list scroll events into four higher-level callbacks for the detail screens. The state
 * is two flags: ready makes onViewReady fire once, and senderShown remembers the last reported
 * header visibility, so the show and hide callbacks fire only on a change.
 */
package com.baidu.hi.luckymoney;

import android.widget.AbsListView;

/**
 * Scroll listener of the lucky money detail lists. The first row of each list is the header with
 * the sender; the callback hears when the list has first laid out, when that header scrolls out of
 * sight or back in, and when the user has scrolled to the end.
 */
public class DetailScrollListener implements AbsListView.OnScrollListener {

    public interface ScrollCallback {

        /**
         * The list has laid out its first rows.
         */
        void onViewReady();

        void onSenderShown();

        void onSenderHidden();

        /**
         * The user scrolled to the end of the list.
         */
        void loadMore();
    }

    private ScrollCallback callback;
    private boolean ready = false;
    /**
     * Starts true, so opening at the top reports nothing, and the first callback of the pair is
     * always a hide.
     */
    private boolean senderShown = true;

    public void setCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (callback != null && scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            callback.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Layouts with no rows are skipped, so onViewReady waits until rows exist.
        if (callback == null || visibleItemCount == 0) {
            return;
        }
        if (!ready) {
            ready = true;
            callback.onViewReady();
        }
        // The header counts as shown only while row 0 is the first visible row, even if only part
        // of it is visible.
        boolean shown = firstVisibleItem == 0;
        if (shown != senderShown) {
            senderShown = shown;
            if (shown) {
                callback.onSenderShown();
            } else {
                callback.onSenderHidden();
            }
        }
    }
}
