package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall.CallState;

/**
 * 多媒体会话状态实体。
 */
public class MultimediaState {

    /**
     * Both flags start false, so a new state is neither a transfer nor muted until a caller sets
     * them.
     */
    private boolean transfer = false;

    private boolean muted = false;

    private String scene;

    private long cid;

    private long id;

    /**
     * Stays null until setState is called; readers of getState must allow for a null call state.
     */
    private CallState state;

    /**
     * Null until set. This holder never fills it from a notify.
     */
    private Participant inviter;

    public void setState(CallState state) {
        this.state = state;
    }

    public String getScene() {
        return scene;
    }

    public CallState getState() {
        return state;
    }

    public Participant getInviter() {
        return inviter;
    }

    public boolean isTransfer() {
        return transfer;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setInviter(Participant inviter) {
        this.inviter = inviter;
    }

    public long getCid() {
        return cid;
    }

    public long getId() {
        return id;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setId(long id) {
        this.id = id;
    }

}
