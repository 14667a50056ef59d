/*
 * Runnable that, when run, asks its NotesListActivity to refresh the list's empty view through
 * setAdapterEmptyView.
 */
package com.baidu.hi.notes.ui;

class NotesListActivity$1 implements Runnable {
    final NotesListActivity activity;

    NotesListActivity$1(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    @Override
    public void run() {
        activity.setAdapterEmptyView();
    }
}
