/*
 * Mutable record of one status notice: sender, conference id, status code, codec, network state
 * and loss rate, plus flags for whether the record is active and whether the notice came from the
 * current account's side.
 */
package com.baidu.hi.voice.multimedia;

public class NetworkStatus {
    private long from;
    private long cid;
    private int status;
    private int codecType;
    private int netStatus;
    private int lostRate;

    private boolean active;
    private boolean fromSelf;

    /**
     * The one status value isHangup checks for.
     */
    private static final int STATUS_Z = 7;

    public boolean isActive() {
        return active;
    }

    public int getNetStatus() {
    	return netStatus;
    }

    public boolean isHangup() {
        // Returns true only when status equals STATUS_Z; every other value, including the 0 of a
        // fresh object, gives false.
        switch (status) {
            case STATUS_Z:
                return true;
            default:
                return false;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getStatus() {
        return status;
    }

    /**
     * codecType and lostRate have package-private setters and no getters, so outside this package
     * they show only through toString.
     */
    void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }

    void setLostRate(int lostRate) {
        this.lostRate = lostRate;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFromSelf(boolean fromSelf) {
        this.fromSelf = fromSelf;
    }

    /**
     * A notice sent from the current account's own side resets the recorded network state.
     */
    public boolean needResetRecord() {
        return fromSelf;
    }

    /**
     * The member a status notice comes from; -1 when it concerns the whole conference.
     */
    public long getMemberUid() {
        return from;
    }

    @Override
    public String toString() {
        return "StatusNotify: from-> " + from + ", cid-> " + cid + ", status-> " + status
                + ", codecType-> " + codecType + ", netStatus-> " + netStatus
                + ", lostRate-> " + lostRate;
    }
}
