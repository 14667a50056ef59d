/*
 * Holds the shared state of a note list row: the bound note, an optional search result and view
 * references that subclasses fill in. Callers run createView first, which records the state and
 * returns null here, then bind, which stores the note and calls initParam before initListener.
 */
package com.baidu.hi.notes.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NoteSearchResult;
import com.baidu.hi.utils.TimeUtil;

/**
 * 笔记列表项的抽象基类
 */

public abstract class NoteItemBase {

    /**
     * Read once when the item is built, so a row kept past midnight still compares dates against
     * the earlier day.
     */
    final String today = TimeUtil.getToday();
    TextView dateLabel;
    Context context;
    TextView from;
    ImageView headIcon;
    TextView editedLabel;
    NoteDetailsEntity noteDetails;
    NoteSearchResult noteState;

    NoteItemBase(Context context) {
        this.context = context;
    }

    public NoteSearchResult getNoteState() {
        return noteState;
    }

    public void bind(Context context, NoteDetailsEntity data) {
        this.context = context;
        noteDetails = data;
        initParam();
        initListener();
    }

    public void setNoteState(NoteSearchResult noteState) {
        this.noteState = noteState;
    }

    protected abstract void initListener();

    protected abstract void initParam();

    public View createView(Object state) {
        noteState = (NoteSearchResult) state;
        return null;
    }
}
