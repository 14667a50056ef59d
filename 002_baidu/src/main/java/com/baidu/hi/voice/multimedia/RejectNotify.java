/*
 * Parsed rejection of a call: who rejected it and why, the ids, session id and call type, plus two
 * flags telling whether the current account rejected it on this client or on another of its
 * clients.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;

public class RejectNotify {
    /**
     * Both self flags start false, so a rejection by another user needs no setter call for them.
     */
    private boolean selfReject = false;
    private boolean selfOtherClientReject = false;
    private VoiceCall.CallType confType;
    private long id;
    private long cid;
    private Participant rejecter;
    /**
     * The reason code is stored exactly as given; no mapping happens here.
     */
    private int rejectReason;
    /**
     * Set only through setSessionId and read only by toString, which labels it sid.
     */
    private String sessionId;

    public void setConfType(VoiceCall.CallType confType) {
        this.confType = confType;
    }

    public VoiceCall.CallType getConfType() {
        return confType;
    }

    public Participant getRejecter() {
        return rejecter;
    }

    public boolean isSelfReject() {
        return selfReject;
    }

    public boolean isSelfOtherClientReject() {
        return selfOtherClientReject;

    }

    public int getRejectReason() {
        return rejectReason;
    }

    public void setSelfReject(boolean selfReject) {
        this.selfReject = selfReject;
    }

    public void setSelfOtherClientReject(boolean selfOtherClientReject) {
        this.selfOtherClientReject = selfOtherClientReject;
    }

    public void setRejecter(Participant rejecter) {
        this.rejecter = rejecter;
    }

    public long getCid() {
        return cid;
    }

    public long getId() {
        return id;
    }

    public void setRejectReason(int rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // The labels differ from the field names (isSelfRejectNotify, sid), and rejecter is
        // printed through its own toString.
        return "RejectNotify{" +
                "isSelfRejectNotify=" + selfReject +
                ", isSelfOtherClientRejectNotify=" + selfOtherClientReject +
                ", confType=" + confType +
                ", id=" + id +
                ", cid=" + cid +
                ", rejecter=" + rejecter +
                ", rejectReason=" + rejectReason +
                ", sid='" + sessionId + '\'' +
                '}';
    }
}
