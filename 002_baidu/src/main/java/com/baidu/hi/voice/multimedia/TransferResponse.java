/*
 * Holds a reply's sequence number and a ready flag, both set only.
 */
package com.baidu.hi.voice.multimedia;

public class TransferResponse {
    private int seq;
    private boolean ready;

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
