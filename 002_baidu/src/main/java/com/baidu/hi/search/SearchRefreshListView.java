/*
 * Adapts PullRefreshListViewFooter to the names search code calls: stopRefresh maps to
 * resetLoadingMore and stopLoadMore to finishLoadMore, adding no state of its own.
 */
package com.baidu.hi.search;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.hi.widget.PullRefreshListViewFooter;

/**
 * The result list of the search panel: pulling past its end loads the next page of results.
 */
public class SearchRefreshListView extends PullRefreshListViewFooter {

    public SearchRefreshListView(Context context, AttributeSet attrs) {
        // The third argument is fixed at 5 for every instance.
        super(context, attrs, 5);
    }

    /**
     * A load asked by the pull ended: the list may be pulled again.
     */
    public void stopRefresh() {
        resetLoadingMore();
    }

    /**
     * The next page arrived: the footer goes back.
     */
    public void stopLoadMore() {
        finishLoadMore();
    }
}
