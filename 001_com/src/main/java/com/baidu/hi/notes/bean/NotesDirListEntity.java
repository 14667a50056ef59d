/*
 * Carries a directory list response: a result code, the list of NotesDirEntity, log and session
 * ids and a sync time, all behind plain accessors.
 */
package com.baidu.hi.notes.bean;

import com.baidu.hi.BaseEntity;

import java.util.List;

public class NotesDirListEntity extends BaseEntity {
    private int code;
    /**
     * Null until setDir is called, so callers must check it before iterating.
     */
    private List<NotesDirEntity> dir;
    private long logId;
    private long sessionId;
    private long syncTime;

    /**
     * No code value is interpreted here; its meaning is left to the caller.
     */
    public int getCode() {
        return code;
    }

    public List<NotesDirEntity> getDir() {
        return dir;
    }

    public long getLogId() {
        return logId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setDir(final List<NotesDirEntity> dir) {
        this.dir = dir;
    }

    public void setLogId(final long logId) {
        this.logId = logId;
    }

    public void setSessionId(final long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSyncTime(final long syncTime) {
        this.syncTime = syncTime;
    }
}
