/*
 * Registers itself as its own scroll listener and watches for the last item coming into view. The
 * loading flag blocks repeat requests until onLoadMoreComplete clears it, and hasMore stops
 * requests altogether.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for the next page when scrolled to its end: once per page (until
 * onLoadMoreComplete), and only while the screen says there are more (setContinueStatus).
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean hasMore = true;
    /**
     * Set just before onLoadMore is called; only onLoadMoreComplete clears it.
     */
    private boolean loading;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers through super, so a later setOnScrollListener on this view replaces this
        // listener and ends the paging.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /** Whether there are more pages to ask for. */
    public void setContinueStatus(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** The page asked for has arrived (or failed); the end may ask again. */
    public void onLoadMoreComplete() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last item is visible. For example, with firstVisibleItem 10,
        // visibleItemCount 10 and totalItemCount 20, 20 >= 20 holds. An empty list never asks.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && hasMore && !loading && onLoadMoreListener != null) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
