/*
 * Mutable holder describing a multimedia conference's state: scene, cid, id, conference type, a
 * joined member and two flags about where the local user has joined. Values are stored and
 * returned exactly as given.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall.CallType;

/**
 * 多媒体会话状态实体。
 */
public class MultimediaState {

    private boolean localAndroid = false;

    private boolean localOtherDevice = false;

    private String scene;

    private long cid;

    private long id;

    private CallType confType;

    private Participant member;

    public void setConfType(CallType confType) {
        this.confType = confType;
    }

    public String getScene() {
        return scene;
    }

    public CallType getConfType() {
        return confType;
    }

    /**
     * Returns the Participant passed to setMember, or null if none was set.
     */
    public Participant getJoinedMember() {
        return member;
    }

    /**
     * Reports the flag written by setLocalAndroid, false until set.
     */
    public boolean isSelfJoined() {
        return localAndroid;
    }

    /**
     * Reports the flag written by setLocalOtherDevice, false until set.
     */
    public boolean isJoinedElsewhere() {
        return localOtherDevice;
    }

    public void setLocalAndroid(boolean localAndroid) {
        this.localAndroid = localAndroid;
    }

    public void setLocalOtherDevice(boolean localOtherDevice) {
        this.localOtherDevice = localOtherDevice;
    }

    public void setMember(Participant member) {
        this.member = member;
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
