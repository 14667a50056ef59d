/*
 * Mutable holder for the state of one multimedia session: its scene, sid, cid, id and conference
 * type, plus two device flags, a uid, a count, a reason and a keep-alive flag. Each value is
 * written through a setter and read back through a getter, with no checks and no derived values.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.VoiceCall.CallType;

/**
 * 多媒体会话信息实体。
 */

public class MultimediaSessionInfo {

    /**
     * Flags start false. The uid, alive count and reason start at 0 until a caller sets them.
     */
    private boolean localAndroid = false;

    private boolean localOtherDevice = false;

    private long leaveUid;

    private int aliveNum;

    private int reason;

    private boolean keepAlive;

    /**
     * scene, sessionId and confType are null until their setters run.
     */
    private String scene;

    private  String sessionId;

    /**
     * cid and id start at 0; no setter rejects any value.
     */
    private long cid;

    private long id;

    private CallType confType;

    public void setConfType(CallType confType) {
        this.confType = confType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getScene() {
        return scene;
    }

    public CallType getConfType() {
        return confType;
    }

    public boolean isTransfer() {
        return localAndroid;
    }

    public boolean isMuted() {
        return localOtherDevice;
    }

    public long getLeaveUid() {
        return leaveUid;
    }

    public int getLeaveType() {
        return aliveNum;
    }

    public int getLeaveReason() {
        return reason;
    }

    public void setLocalAndroid(boolean localAndroid) {
        this.localAndroid = localAndroid;
    }

    public void setLocalOtherDevice(boolean localOtherDevice) {
        this.localOtherDevice = localOtherDevice;
    }

    public long getCid() {
        return cid;
    }

    public long getId() {
        return id;
    }

    public void setAliveNum(int aliveNum) {
        this.aliveNum = aliveNum;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setJoinUid(long leaveUid) {
        this.leaveUid = leaveUid;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setScene(String scene) {
        this.scene = scene;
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

    /**
     * keepAlive starts false and changes only through this setter.
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
