/*
 * Immutable event carrying the long id of a deleted note directory, fixed when the event is
 * constructed.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;

/**
 *  删除笔记目录事件
 */
public class DeleteNoteDirOtto extends BaseEvent {
    private final long noteDirId;

    public DeleteNoteDirOtto(long noteDirId) {
        this.noteDirId = noteDirId;
    }

    public long getNoteDirId() {
        return noteDirId;
    }
}
