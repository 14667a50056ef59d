/*
 * Ties a linear list to a refresh layout and one load listener. Pulling the layout down calls the
 * listener's onRefresh, and scrolling down to the last row calls onLoadMore. Any full change,
 * insert or removal in the adapter turns off a running refresh spinner. setAdapter moves the data
 * observer along with the adapter, so only the current adapter can end a refresh, and refresh is
 * reported only after setRecyclerRefreshLayout has been called.
 */
package com.baidu.hi.widget.list.recyler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.hi.widget.list.RecyclerRefreshLayout;

/**
 * A vertical list that reports pull-to-refresh (through the {@link RecyclerRefreshLayout} around
 * it) and reaching its end to one {@link OnLoadListener}. A refresh ends when the adapter's data
 * changes.
 */
public class ExtendRecyclerView extends RecyclerView {

    public interface OnLoadListener {
        void onLoadMore();

        void onRefresh();
    }

    /**
     * Made by an adapter that shows footer rows for the loading, no-more and load-failed states.
     */
    public interface FooterViewProvider {
        View createLoadingView();

        View createNoMoreView();

        View createLoadFailedView(View.OnClickListener listener);
    }

    private OnLoadListener listener;
    private RecyclerRefreshLayout refreshLayout;

    /**
     * Item updates and moves are not overridden, so changing rows in place leaves a running
     * refresh spinning; only a full change, an insert or a removal ends it.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            finishRefresh();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            finishRefresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            finishRefresh();
        }
    };

    public ExtendRecyclerView(Context context) {
        this(context, null);
    }

    public ExtendRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The vertical LinearLayoutManager is what makes canScrollVertically(1) below mean "more
        // rows below".
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a scroll down that shows the last row asks for more.
                if (dy > 0 && listener != null && !canScrollVertically(1)) {
                    // Nothing here debounces the call, so the listener must tolerate being asked
                    // again each time the list is scrolled back down to the end while a load is
                    // still pending.
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setListener(OnLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is taken off the old adapter first, so that adapter's later changes no
        // longer end a refresh. Passing the current adapter again also works, because it is
        // unregistered before being registered again; registering one observer twice would throw.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * The layout must not be null. It is kept so that finishRefresh can stop its spinner, and its
     * refresh listener is replaced here.
     */
    public void setRecyclerRefreshLayout(RecyclerRefreshLayout layout) {
        refreshLayout = layout;
        layout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener is read when the refresh happens, so setListener may be called
                // before or after this.
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    /**
     * The spinner is touched only while it runs, so data changes during normal paging leave the
     * layout alone.
     */
    private void finishRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
