/*
 * Immutable event carrying one page of note list data with its paging state: the notes, a session
 * id, a begin id, whether more pages exist, whether the data came from the local store, and
 * whether loading succeeded. NotesListActivity's runnables post it with a cached page from
 * NoteDbLogic, setting localData, hasMore and succeeded to true and both ids to 0.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.notes.bean.NoteDetailsEntity;

import java.util.List;

public class NotesListOtto extends BaseEvent {

    private final List<NoteDetailsEntity> old;

    //分页数据需要
    private final boolean hasMore;

    private final boolean localData;

    private final long sessionId;

    private final long beginId;

    private final boolean succeeded;

    public NotesListOtto(List<NoteDetailsEntity> old, long sessionId, long beginId, boolean hasMore, boolean localData,boolean succeeded) {
        this.old = old;
        this.sessionId = sessionId;
        this.beginId = beginId;
        this.hasMore = hasMore;
        this.localData = localData;
        this.succeeded = succeeded;
    }

    public long getBeginId() {
        return beginId;
    }

    public List<NoteDetailsEntity> getOld() {
        return old;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isLocalData() {
        return localData;
    }

    public boolean isSucceeded() {
        return succeeded;
    }
}
