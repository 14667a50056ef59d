package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.VoiceCall.CallState;

/**
 * 多媒体会话信息实体。
 */

public class MultimediaSessionInfo {

    /**
     * Flags start false. The timing and retry fields start at 0 until a caller sets them.
     */
    private boolean transfer = false;

    private boolean muted = false;

    /**
     * No unit is applied here. The value is stored and returned exactly as set.
     */
    private long timeout;

    private int retryCount;

    private int priority;

    private boolean keepAlive;

    private String scene;

    /**
     * Null until set. Requests built from this value pass it on as their "sid" parameter.
     */
    private  String sessionId;

    private long cid;

    private long id;

    private CallState state;

    public void setState(CallState state) {
        this.state = state;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getScene() {
        return scene;
    }

    public CallState getState() {
        return state;
    }

    public boolean isTransfer() {
        return transfer;
    }

    public boolean isMuted() {
        return muted;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public long getCid() {
        return cid;
    }

    public long getId() {
        return id;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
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

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
