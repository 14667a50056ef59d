/*
 * Adapter observer that calls setAdapterEmptyView after each data change and each invalidation,
 * calling super first both times, so the empty view follows the adapter's contents.
 */
package com.baidu.hi.notes.ui;

import android.database.DataSetObserver;

class NotesListActivity$8 extends DataSetObserver {
    final NotesListActivity activity;

    NotesListActivity$8(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        activity.setAdapterEmptyView();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        activity.setAdapterEmptyView();
    }
}
