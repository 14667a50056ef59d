/*
 * Mutable holder for one relay's status: its id, connection flag, failure reason, session and call
 * identifiers, status code and conference type. Values are set and read through plain accessors
 * with no checks; numbers start at 0, the flag at false, and the object fields at null until set.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.voice.entities.VoiceCall.CallType;

/**
 * 多媒体中继信息实体。
 */
public class MultimediaRelayInfo {

    private int relayId;

    private int failedReason;

    private boolean connected;

    private String sessionId;

    private long cid;

    private StausCode statusCode;

    private CallType confType;

    public void setStatusCode(StausCode statusCode) {
        this.statusCode = statusCode;
    }

    public void setConfType(CallType confType) {
        this.confType = confType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getFailedReason() {
        return failedReason;
    }

    public CallType getConfType() {
        return confType;
    }

    public StausCode getStatusCode() {
        return statusCode;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public long getCid() {
        return cid;
    }

    public int getRelayId() {
        return relayId;
    }

    /**
     * Stores the value that getFailedReason returns; there is no separate error-code field.
     */
    public void setErrorCode(int failedReason) {
        this.failedReason = failedReason;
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
