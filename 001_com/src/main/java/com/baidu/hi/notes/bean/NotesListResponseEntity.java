/*
 * Carries a note list response with three lists named for add, modify and delete, where the last
 * holds only Long ids. It also carries a result code, beginId, log and session ids and an update
 * time. Every field has a plain getter and setter.
 */
package com.baidu.hi.notes.bean;

import com.baidu.hi.BaseEntity;

import java.util.List;

public class NotesListResponseEntity extends BaseEntity {
    /**
     * Each of the three lists stays null until its setter runs, so callers must check before using
     * them.
     */
    private List<NoteDetailsEntity> add_items;

    private long beginId;

    private int code;

    /**
     * Holds bare Long ids rather than full NoteDetailsEntity objects, unlike add_items and
     * modify_items.
     */
    private List<Long> delete_items;

    private long logId;

    private List<NoteDetailsEntity> modify_items;

    private long sessionId;

    private long updateTime;

    public List<NoteDetailsEntity> getAdd_items() {
        return add_items;
    }

    public long getBeginId() {
        return beginId;
    }

    public int getCode() {
        return code;
    }

    public List<Long> getDelete_items() {
        return delete_items;
    }

    public long getLogId() {
        return logId;
    }

    public List<NoteDetailsEntity> getModify_items() {
        return modify_items;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAdd_items(final List<NoteDetailsEntity> add_items) {
        this.add_items = add_items;
    }

    public void setBeginId(final long beginId) {
        this.beginId = beginId;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setDelete_items(final List<Long> delete_items) {
        this.delete_items = delete_items;
    }

    public void setLogId(final long logId) {
        this.logId = logId;
    }

    public void setModify_items(final List<NoteDetailsEntity> modify_items) {
        this.modify_items = modify_items;
    }

    public void setSessionId(final long sessionId) {
        this.sessionId = sessionId;
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Prints only the scalar fields and leaves out all three lists, so even a large response logs
     * as one short line.
     */
    @Override
    public String toString() {
        return "code:" + code + ",logId:" + logId + ",sessionId:" + sessionId + ",beginId:" + beginId + ",updateTime:"
                + updateTime;
    }
}
