/*
 * Click listener that opens NoteSearchActivity only when the activity's mMode is 1; in any other
 * mode the intent is built and then dropped.
 */
package com.baidu.hi.notes.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class NotesListActivity$10 implements OnClickListener {
    final NotesListActivity activity;

    NotesListActivity$10(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity, NoteSearchActivity.class);
        if (activity.mMode==1){
            activity.startActivity(intent);
        }
    }
}
