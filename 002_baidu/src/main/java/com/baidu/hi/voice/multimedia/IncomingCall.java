/*
 * Base data for an incoming call notice: ids, the base message id, session id, call type and the
 * last participant. id, cid and lastParticipant are package-private, so subclasses in this package
 * such as CreateConfNotify write them directly.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;

public class IncomingCall {
    long id;
    /**
     * Public as a field and also reachable through its getter and setter, so it can change without
     * setBaseMsgId being called.
     */
    public long baseMsgId;
    long cid;
    private String sessionId;
    private VoiceCall.CallType confType;
    Participant lastParticipant;

    public void setConfType(VoiceCall.CallType confType) {
        this.confType = confType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public VoiceCall.CallType getConfType() {
        return confType;
    }

    public Participant getLastParticipant() {
        return lastParticipant;
    }

    public void setLastParticipant(Participant lastParticipant) {
        this.lastParticipant = lastParticipant;
    }

    public long getBaseMsgId() {
        return baseMsgId;
    }

    public long getCid() {
        return cid;
    }

    public long getId() {
        return id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setBaseMsgId(long baseMsgId) {
        this.baseMsgId = baseMsgId;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setId(long id) {
        this.id = id;
    }
}
