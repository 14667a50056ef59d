/*
 * Load-more runnable that reads the activity's current page of 30 notes from the local database
 * and posts them at once as local data with zero ids. It then asks NotesLogic.fetchNotesList for
 * the same page, passing the activity's sessionId and beginId together with the cached list.
 */
package com.baidu.hi.notes.ui;

import com.baidu.hi.HiApplication;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NoteDbLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.otto.NotesListOtto;

import java.util.List;

class NotesListActivity$6 implements Runnable {
    final NotesListActivity activity;

    NotesListActivity$6(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    @Override
    public void run() {
        List<NoteDetailsEntity> cachedData = NoteDbLogic.getInstance().getItemsByPage(activity.page, 30);

        HiApplication.getInstance().postEvent(new NotesListOtto(cachedData, 0L, 0L, true, true, true));

        NotesLogic.getInstance().fetchNotesList(activity.page, activity.sessionId, activity.beginId, cachedData);
    }
}
