/*
 * Carries one conference entry as private fields behind getters and setters, with no logic of its
 * own. It holds the same kinds of data as Conference, such as cid, id, subject, owner, members,
 * audio mode and recording. It adds message-level fields: action, base message id, uid, version
 * and a pending flag.
 */
package com.baidu.hi.voice.entities;

import java.util.List;

public class ConferenceMessage {

    /**
     * Starts null, unlike the empty list in Conference, so getMembers returns null until
     * setMembers is called.
     */
    private List<Participant> members = null;

    private int action;

    private long baseMsgId;

    private long cid;

    private long id;

    private long uid;

    private String subject;

    private String version;

    private boolean recording;

    private VoiceCall.CallType audioMode;

    private Participant owner;

    private boolean pending;

    public void setAudioMode(VoiceCall.CallType audioMode) {
        this.audioMode = audioMode;
    }

    public String getSubject() {
        return subject;
    }

    public List<Participant> getMembers() {
        return members;
    }

    public VoiceCall.CallType getAudioMode() {
        return audioMode;
    }

    public Participant getOwner() {
        return owner;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setMembers(List<Participant> members) {
        // Keeps the given list reference itself, so later changes the caller makes to that list
        // show through getMembers.
        this.members = members;
    }

    public void setOwner(Participant owner) {
        this.owner = owner;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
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

    public String getVersion() {
        return version;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setAction(int action) {
        this.action = action;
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

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
