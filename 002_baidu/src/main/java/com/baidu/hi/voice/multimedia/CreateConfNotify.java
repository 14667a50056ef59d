/*
 * Parsed notice that a conference was created, extending IncomingCall with the caller, callee,
 * participant list, a version string and flags saying whether the current side created it.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.Participant;

import java.util.List;

public class CreateConfNotify extends IncomingCall {
    /**
     * This field shadows the private sessionId in IncomingCall; because both the getter and the
     * setter are overridden, these accessors never touch the parent's copy.
     */
    private String sessionId;
    private String version;
    private Participant caller;
    private boolean fromSelf;
    private Participant callee;
    private List<Participant> participants;
    private boolean errCodeUnset;
    private boolean flagged;

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public Participant getCaller() {
        return caller;
    }

    public boolean isSelfCreated() {
        return fromSelf;
    }

    public Participant getCallee() {
        return callee;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    /**
     * Returns the flag given to setErrCodeUnset.
     */
    public boolean isIncoming() {
        return errCodeUnset;
    }

    public void setCaller(Participant caller) {
        // The caller also becomes the inherited lastParticipant, so getLastParticipant reports the
        // caller until something sets it again.
        this.lastParticipant = caller;
        this.caller = caller;
    }

    public void setCallee(Participant callee) {
        this.callee = callee;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    public void setFromSelf(boolean fromSelf) {
        this.fromSelf = fromSelf;
    }

    public void setErrCodeUnset(boolean errCodeUnset) {
        this.errCodeUnset = errCodeUnset;
    }

    /**
     * flagged has no getter in this class.
     */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Reads id and cid directly from the package-private IncomingCall fields.
        return "id: " + id + " cid: " + cid;
    }
}
