/*
 * Extends the pull-to-refresh list so that it reports when scrolling comes to rest near the end of
 * the list. Each onScroll records whether the last or next-to-last item is on screen, and
 * onScrollStateChanged calls the registered listener when the list goes idle with that flag set.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class PullRefreshAndLastItemVisibleListView
        extends PullRefreshListView {
    private boolean lastItemVisible;
    private OnLastItemVisibleListener lastItemListener;

    public PullRefreshAndLastItemVisibleListView(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
        lastItemVisible = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (lastItemListener != null) {
            // With 20 items, first visible 15 and 4 visible, 19 >= 19 sets the flag; it is only
            // updated while a listener is registered.
            lastItemVisible = totalItemCount > 0
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastItemListener != null && lastItemVisible) lastItemListener.onLastItemVisible();
        }
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemListener = listener;
    }

    /**
     * 滚动到最底部的监听器
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
