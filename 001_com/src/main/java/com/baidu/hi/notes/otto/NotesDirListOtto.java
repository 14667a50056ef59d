/*
 * Immutable event wrapping a NotesDirListEntity for the note directory list; the getter returns
 * the same reference that was passed to the constructor.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.notes.bean.NotesDirListEntity;

public class NotesDirListOtto extends BaseEvent {

    private final NotesDirListEntity dirListEntity;

    public NotesDirListOtto(NotesDirListEntity dirListEntity) {
        this.dirListEntity = dirListEntity;
    }

    public NotesDirListEntity getDirListEntity() {
        return dirListEntity;
    }
}
