/*
 * Immutable event carrying one String entity for a note's detail, fixed when the event is
 * constructed.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;

public class NotesDetailOtto extends BaseEvent {

    private final String entity;

    public NotesDetailOtto(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }
}
