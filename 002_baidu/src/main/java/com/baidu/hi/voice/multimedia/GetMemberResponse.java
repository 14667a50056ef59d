/*
 * Result of a member query: the participant list, a state, a timestamp, and flags for confirmed
 * and timed-out replies, with the request sequence number inherited from SeqBase.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.Participant;

import java.util.List;

public class GetMemberResponse extends SeqBase {
    private boolean confirmed;
    /**
     * confirmed and timedOut are separate flags that both start false, so a response whose setters
     * were never called reads as neither.
     */
    private boolean timedOut;
    private long timestamp;
    private List<Participant> participants;
    private int state;

    public int getState() {
        return state;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
