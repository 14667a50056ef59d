/*
 * Immutable event carrying the int id of a deleted note, set once in the constructor.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;

/**
 *  删除笔记事件
 */
public class DeleteNotesOtto extends BaseEvent {
    private final int id;

    public DeleteNotesOtto(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
