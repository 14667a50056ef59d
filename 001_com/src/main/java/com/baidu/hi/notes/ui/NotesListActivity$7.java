/*
 * Runnable that reloads page 0 of 30 notes from the local database and posts them as local data
 * with hasMore true and zero ids. It then fetches page 0 through NotesLogic with zero session and
 * begin ids, and unlike the first-load runnable it skips syncAllNotes and LoadNotesTask.
 */
package com.baidu.hi.notes.ui;

import com.baidu.hi.HiApplication;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NoteDbLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.otto.NotesListOtto;

import java.util.List;

class NotesListActivity$7 implements Runnable {
    final NotesListActivity activity;

    NotesListActivity$7(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    @Override
    public void run() {
        List<NoteDetailsEntity> cachedData = NoteDbLogic.getInstance().getItemsByPage(0, 30);

        HiApplication.getInstance().postEvent(new NotesListOtto(cachedData, 0L, 0L, true, true, true));

        NotesLogic.getInstance().fetchNotesList(0, 0L, 0L, cachedData);
    }
}
