/*
 * Immutable event wrapping one NoteDetailsEntity for an updated note; the reference is set once in
 * the constructor.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.notes.bean.NoteDetailsEntity;

public class NotesUpdateOtto extends BaseEvent {

    private final NoteDetailsEntity entity;

    public NotesUpdateOtto(NoteDetailsEntity entity) {
        this.entity = entity;
    }

    public NoteDetailsEntity getEntity() {
        return entity;
    }

}
