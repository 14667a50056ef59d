/*
 * Click listener that asks NotesLogic to open a new note editor from the activity in every mode,
 * passing no extras here.
 */
package com.baidu.hi.notes.ui;

import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.hi.notes.logic.NotesLogic;

class NotesListActivity$9 implements OnClickListener {
    final NotesListActivity activity;

    NotesListActivity$9(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    public void onClick(View view) {
        NotesLogic.getInstance().openNewNoteEditor(activity);
    }
}
