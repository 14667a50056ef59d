/*
 * Immutable event wrapping one updated NotesDirEntity; the entity reference is set once in the
 * constructor and returned as is.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.notes.bean.NotesDirEntity;

public class NotesDirUpdateOtto extends BaseEvent {

    private final NotesDirEntity entity;

    public NotesDirUpdateOtto(NotesDirEntity entity) {
        this.entity = entity;
    }

    public NotesDirEntity getEntity() {
        return entity;
    }

}
