/*
 * Runnable for the first load of the notes list.
 */
package com.baidu.hi.notes.ui;

import com.baidu.hi.HiApplication;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NoteDbLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.otto.NotesListOtto;

import java.util.List;

class NotesListActivity$4 implements Runnable {
    final NotesListActivity activity;

    NotesListActivity$4(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    @Override
    public void run() {
        // Reads page 0 with size 30 from NoteDbLogic, so cached notes are available before syncing
        // starts.
        List<NoteDetailsEntity> cachedData = NoteDbLogic.getInstance().getItemsByPage(0, 30);
        // 同步所有的记事本
        NotesLogic.getInstance().syncAllNotes();

        // Posts the cached notes as local data with hasMore true and both ids 0, then hands the
        // same list to LoadNotesTask and to fetchNotesList, which requests page 0.
        HiApplication.getInstance().postEvent(new NotesListOtto(cachedData, 0L, 0L, true, true, true));

        new NotesListActivity.LoadNotesTask(activity).execute(cachedData);

        NotesLogic.getInstance().fetchNotesList(0, 0L, 0L, cachedData);
    }
}
