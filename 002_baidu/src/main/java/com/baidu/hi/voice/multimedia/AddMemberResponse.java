/*
 * Holds the outcome of adding members to a call: started and ended flags, a numeric state, and the
 * current member and candidate lists, all filled in through the setters.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.Participant;

import java.util.List;

public class AddMemberResponse {
    private boolean started;
    private boolean ended;
    private int state;
    private List<Participant> members;
    /**
     * Candidates are kept apart from members, and both lists stay null until their setters run.
     */
    private List<Participant> candidates;

    public boolean isStarted() {
        return started;
    }

    public boolean isEnded() {
        return ended;
    }

    public int getState() {
        return state;
    }

    public List<Participant> getMembers() {
        return members;
    }

    public List<Participant> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<Participant> candidates) {
        this.candidates = candidates;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setMembers(List<Participant> members) {
        this.members = members;
    }

    public void setState(int state) {
        this.state = state;
    }
}
