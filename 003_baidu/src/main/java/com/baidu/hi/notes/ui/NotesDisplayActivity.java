/*
 * A static launcher, not an activity: it finds a note by id, first among server-only search hits
 * and then in the local database, makes it the current note, and then either forwards it to a chat
 * or opens it in the editor.
 */
package com.baidu.hi.notes.ui;

import android.app.Activity;
import android.content.Context;

import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NoteDbLogic;
import com.baidu.hi.notes.logic.NoteSearchLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.utils.LogUtil;

/**
 * Opens a note picked in search: the editor screen in viewer mode shows the stored note. Given a
 * chat target (forward mode), the note is offered to that chat instead, as the notes list does.
 */
public final class NotesDisplayActivity {
    private static final String TAG = "NotesDisplayActivity";

    private NotesDisplayActivity() {
    }

    /**
     * @param localId  the note's local database id, or the id search gave a server-only note
     * @param chatType the chat to forward to, 0 when the note is only to be shown
     * @param chatId   the chat to forward to
     */
    public static void newInstance(Context context, int localId, int chatType, long chatId) {
        NoteDetailsEntity note = NoteSearchLogic.getInstance().getNetOnlyNote(localId);
        // A server-only hit wins over a local row with the same id; the database is asked only
        // when search holds nothing.
        if (note == null) {
            note = NoteDbLogic.getInstance().getNoteById(localId);
        }
        // Unknown in both places: the miss is only logged and nothing opens.
        if (note == null) {
            LogUtil.e(TAG, "Note::no local note " + localId);
            return;
        }
        NotesLogic.getInstance().setCurrentNote(note);
        // Forwarding needs an Activity; with any other context a nonzero chatType falls through to
        // opening the editor.
        if (chatType != 0 && context instanceof Activity) {
            NotesListActivity.sendNote((Activity) context, note, chatType, chatId);
            return;
        }
        NotesLogic.getInstance().openNoteEditor(context, note);
    }
}
