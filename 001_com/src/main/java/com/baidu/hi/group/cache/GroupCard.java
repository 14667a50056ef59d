/*
 * Holds one member's per-group card as public fields. Gid and uid identify it, the strings carry
 * the card's contents, and initialized marks a fully filled card.
 */
package com.baidu.hi.group.cache;

/**
 * A member's card in one group: the name, phone, email and remark the member gave for that
 * group, as the server sends it and the group_member table keeps it.
 */
public class GroupCard {

    public long gid;

    public long uid;

    public String name;

    public String phone;

    public String email;

    public String remark;

    /** Set once the card has been filled completely (from the server), not just from its key. */
    public boolean initialized;

    @Override
    public String toString() {
        // Phone, email and remark are left out of this text.
        return "GroupCard{gid=" + gid + ", uid=" + uid + ", name=" + name + ", initialized=" + initialized + "}";
    }
}
