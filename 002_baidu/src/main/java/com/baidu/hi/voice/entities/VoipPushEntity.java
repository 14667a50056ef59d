/*
 * A plain holder for one pushed call, with accessors and no checks. Numbers start at 0 and raw at
 * null until set. VoipPushInteractor keeps the latest one and passes it to CallInteractor2.
 */
package com.baidu.hi.voice.entities;

import com.baidu.hi.BaseEntity;

/**
 * 推送通道带来的语音来电：会议类型、原始包、会议 cid、会话 id 和主叫 uid
 */
public class VoipPushEntity extends BaseEntity {
    private int type;
    private String raw;
    private long cid;
    private long id;
    private long uid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
