/*
 * Click listener that opens NotesDirActivity with a plain intent, carrying no extras and expecting
 * no result, whatever the activity's mode.
 */
package com.baidu.hi.notes.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class NotesListActivity$12 implements OnClickListener {
    final NotesListActivity activity;

    NotesListActivity$12(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity,NotesDirActivity.class);
        activity.startActivity(intent);
    }
}
