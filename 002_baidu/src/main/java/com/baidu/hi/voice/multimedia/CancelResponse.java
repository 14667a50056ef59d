/*
 * Reply to a cancel, tied at construction to the cancel notice it answers; it holds the sequence
 * number, a success flag and the conference id.
 */
package com.baidu.hi.voice.multimedia;

public class CancelResponse {
    private final MultimediaCancelNotify context;
    private int seq;
    private boolean success;
    private long cid;

    CancelResponse(MultimediaCancelNotify context) {
        this.context = context;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Reports the success flag set through setSuccess.
     */
    public boolean isRedirect() {
        return success;
    }

    /**
     * Only code in this package can change success.
     */
    void setSuccess(boolean success) {
        this.success = success;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }
}
