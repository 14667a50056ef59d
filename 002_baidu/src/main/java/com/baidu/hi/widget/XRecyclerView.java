/*
 * A RecyclerView that switches visibility between itself and an optional empty view, based on
 * whether the adapter has any items. An observer registered on each adapter re-checks the item
 * count whenever items change, are inserted or are removed. setAdapter and setEmptyView also
 * re-check it at once.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

public class XRecyclerView extends RecyclerView {

    private View emptyView;
    /**
     * Starts as false, so the first check with zero items shows the empty view. With items
     * present, the first check changes nothing.
     */
    private boolean isEmpty;
    /**
     * Only callbacks that can change the item count are handled. Range changes and moves leave the
     * count as it was.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With all durations at zero and change animations turned off, updates appear at once. The
     * current animator must be a SimpleItemAnimator.
     */
    public void disableItemAnimations() {
        getItemAnimator().setAddDuration(0);
        getItemAnimator().setChangeDuration(0);
        getItemAnimator().setMoveDuration(0);
        getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    void updateEmptyState() {
        // Nothing is switched until both an empty view and an adapter have been set.
        if (emptyView != null && getAdapter() != null) {
            boolean isEm = getAdapter().getItemCount() == 0;

            // internal values are actually different, need to update
            if (isEm != isEmpty) {
                isEmpty = isEm;
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is moved from the old adapter to the new one, so the old adapter can no
        // longer switch the views.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        updateEmptyState();
    }

    /**
     * The current state is applied at once, so an empty view that is set after the adapter still
     * appears correctly.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
