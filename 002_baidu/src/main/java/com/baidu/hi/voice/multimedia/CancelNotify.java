package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.VoiceCall;

/**
 * Parsed cancellation. Every field keeps its Java default until set: the ids, callerId and reason
 * are 0, selfCanceled is false and confType is null. Nothing records whether a field arrived, so a 0
 * here cannot be told from a missing value.
 */
public class CancelNotify {
    private long id;
    private long cid;
    private long callerId;
    private boolean selfCanceled;
    private VoiceCall.CallType confType;
    private int reason;

    public void setConfType(VoiceCall.CallType confType) {
        this.confType = confType;
    }

    public VoiceCall.CallType getConfType() {
        return confType;
    }

    public long getCallerId() {
        return callerId;
    }

    public boolean isSelfCanceled() {
        return selfCanceled;
    }

    public void setFromSelf(boolean selfCanceled) {
        this.selfCanceled = selfCanceled;
    }

    public void setCancellerUid(long callerId) {
        this.callerId = callerId;
    }

    public long getCid() {
        return cid;
    }

    public long getId() {
        return id;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setId(long id) {
        this.id = id;
    }
}
