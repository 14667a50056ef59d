/*
 * Keeps the state that the list's adapters share: the context passed at construction and a
 * sync-failed flag that callers set and read.
 */
package com.baidu.hi.widget.list.recyler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the adapters shown in an {@link ExtendRecyclerView}; holds the context that rows are
 * inflated with, and whether the last sync failed, which the list shows in its footer.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context mContext;

    private boolean syncFailed;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only stores the flag; nothing is notified or redrawn here, so a caller that wants the change
     * shown must notify the adapter itself.
     */
    public void setSyncFailed(boolean syncFailed) {
        this.syncFailed = syncFailed;
    }

    public boolean isSyncFailed() {
        return syncFailed;
    }
}
