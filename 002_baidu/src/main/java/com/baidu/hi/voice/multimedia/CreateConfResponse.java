/*
 * Result of creating a conference: the conference id, state, session id, call type, caller,
 * callee, participants and candidates, ringing and silent flags, the status code, a video flag and
 * a relay id. Each value is set by its own setter and keeps its Java default until then: 0 for
 * numbers, false for flags and null for objects.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;

import java.util.List;

public class CreateConfResponse {
    private long cid;
    private int state;
    private String sessionId;
    /**
     * The call type uses the same VoiceCall.CallType enum as the notices in this package.
     */
    private VoiceCall.CallType confType;
    private Participant callee;
    private List<Participant> participants;
    private List<Participant> candidates;
    /**
     * ringing and silent are independent flags, and nothing here stops both from being true.
     */
    private boolean ringing;
    private boolean silent;
    /**
     * Holds the code given to setStatusCode, whose parameter is named errorCode.
     */
    private StausCode statusCode;
    private Participant caller;
    private int videoType;
    private int relayId;

    public void setStatusCode(StausCode errorCode) {
        this.statusCode = errorCode;
    }

    public void setConfType(VoiceCall.CallType confType) {
        this.confType = confType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getState() {
        return state;
    }

    public VoiceCall.CallType getConfType() {
        return confType;
    }

    public Participant getCallee() {
        return callee;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public boolean isRinging() {
        return ringing;
    }

    public boolean isSilent() {
        return silent;
    }

    public Participant getCaller() {
        return caller;
    }

    public List<Participant> getCandidates() {
        return candidates;
    }

    public StausCode getStatusCode() {
        return statusCode;
    }

    /**
     * The create notice's flag: 1 for a video call, 0 for voice.
     */
    public int getVideoType() {
        return videoType;
    }
    
    public void setCallee(Participant callee) {
        this.callee = callee;
    }

    public void setCaller(Participant caller) {
        this.caller = caller;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    public void setCandidates(List<Participant> candidates) {
        this.candidates = candidates;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
    
    public long getCid() {
        return cid;
    }

    public int getRelayId() {
        return relayId;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Stores its argument as videoType, the value getVideoType returns; no other setter writes
     * that field.
     */
    public void setFlag(int videoType) {
        this.videoType = videoType;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }
    public void setRelayId(int relayId) {
        this.relayId = relayId;
    }

}
