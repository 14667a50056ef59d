/*
 * Tracks one entry value fixed at construction, along with three mutable counters: sequence,
 * retries and timeout. All three start at 0 and change only through their setters.
 */
package com.baidu.hi.voice.interactor;

public class EntryState {

    private final int entry;

    private int sequence;

    private int retries;

    private int timeout;

    public EntryState(int entry) {
        this.entry = entry;
    }

    public int getEntry() {
        return entry;
    }

    public int getSequence() {
        return sequence;
    }

    public int getRetries() {
        return retries;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
