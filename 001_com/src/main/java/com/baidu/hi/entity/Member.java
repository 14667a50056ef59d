package com.baidu.hi.entity;

public class Member {
    public long id;
    public long friendId;
    public String remark;
    public int memberType;

    /** How often the user @-mentions this member in the group (group_at_freq). */
    public int groupAtFreq;

    /**
     * May be null. GroupMember.getDisplayName checks it before use.
     */
    public Contact friends;

    public String getRemark() {
        return remark;
    }

    public int getMemberType() {
        return memberType;
    }
}
