/*
 * Holds a notice that members were added to a call, as an IncomingCall subtype. It records the
 * inviter, the full member list, the newly invited members, a scene string, and whether the
 * current user sent the invite. Values are set through setters and read back as stored.
 */
package com.baidu.hi.voice.multimedia;

import java.util.List;

import com.baidu.hi.voice.entities.Participant;

public class AddMemberNotify extends IncomingCall {
    private boolean fromSelf;

    private Participant inviter;

    private List<Participant> members;

    private List<Participant> invitees;

    private String scene;

    /**
     * 设置发送该notify的人
     */
    public void setInviter(Participant inviter) {
        // The inviter also becomes the inherited lastParticipant, so code that reads the
        // IncomingCall side sees who sent this notice.
        this.lastParticipant = inviter;
        this.inviter = inviter;
    }

    public Participant getInviter() {
        return inviter;
    }

    public List<Participant> getMembers() {
        return members;
    }

    public boolean isSelfInvited() {
        return fromSelf;
    }

    public String getScene() {
        return scene;
    }

    public List<Participant> getInvitedMembers() {
        return invitees;
    }

    public void setFromSelf(boolean fromSelf) {
        this.fromSelf = fromSelf;
    }

    public void setMembers(List<Participant> members) {
        this.members = members;
    }

    /**
     * Stores the list that getInvitedMembers returns; it is kept apart from the full list in
     * members.
     */
    public void setNewMembers(List<Participant> invitees) {
        this.invitees = invitees;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
