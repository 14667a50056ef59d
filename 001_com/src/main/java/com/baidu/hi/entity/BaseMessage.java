/*
 * Base message state kept in private fields behind accessors: the opposite party's uid, 0 until
 * set, the muted and read flags, and a time string that can be set but not read here.
 */
package com.baidu.hi.entity;

/**
 * 功能：基础消息对象
 */
public class BaseMessage {
    private String msgTime;
    private long oppositeUid = 0;
    private boolean muted;
    private boolean read;

    public long getOppositeUid() {
        return oppositeUid;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setOppositeUid(long oppositeUid) {
        this.oppositeUid = oppositeUid;
    }

    public boolean isReadFlag() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setMsgTime(String time) {
        this.msgTime = time;
    }
}
