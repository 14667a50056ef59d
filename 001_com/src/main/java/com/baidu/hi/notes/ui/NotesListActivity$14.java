/*
 * Item click handler that records the tapped note as NotesLogic's current note and then acts by
 * mode: mode 1 opens it in the note editor, mode 2 sends it to the chat given by mChatType and
 * mChatId, and any other mode only records it.
 */
package com.baidu.hi.notes.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NotesLogic;

class NotesListActivity$14 implements OnItemClickListener {
    final NotesListActivity activity;

    NotesListActivity$14(NotesListActivity notesListActivity) {
        activity = notesListActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //打开笔记详情
        NotesLogic.getInstance().setCurrentNote((NoteDetailsEntity) activity.adapter.getItem(position));
        if (activity.mMode == 1) {
            NotesLogic.getInstance().openNoteEditor(activity, (NoteDetailsEntity) activity.adapter.getItem(position));
        } else if (activity.mMode == 2){
            NotesListActivity.sendNote(activity, (NoteDetailsEntity) activity.adapter.getItem(position), activity.mChatType, activity.mChatId);
        }
    }
}
