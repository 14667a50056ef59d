/*
 * Extends Friend with directory fields and with getters that rename inherited values: getAlias
 * reads moniker, getTel calls getPhone, getLoginType reads terminalType and getVerifyType reads
 * validated. isFriend tests the inherited friendee relation.
 */
package com.baidu.hi.entity;

/**
 * A friend as the call, task and receipt screens show it: the friend record with the avatar url
 * and the few directory values those screens read. Names resolve through Friend's rules.
 */
public class FriendInfo extends Friend {

    /** Login account of the friend. */
    public String account;

    public String employeeId;

    public String muserId;

    /** Real name from the enterprise directory. */
    public String realName;

    public int tagId;

    public long provinceId;

    public FriendInfo() {
    }

    public FriendInfo(long imId) {
        super(imId);
    }

    /**
     * The alias the user gave this friend (moniker), or null.
     */
    public String getAlias() {
        return moniker;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Delegates to getPhone, so it follows whatever rule Friend uses for the phone.
     */
    public String getTel() {
        return getPhone();
    }

    /**
     * The terminal the friend is logged in on; -1 while unknown.
     */
    public int getLoginType() {
        return terminalType;
    }

    public int getVerifyType() {
        return validated;
    }

    public long getProvinceId() {
        return provinceId;
    }

    /**
     * Relation 1 is a friend; 0, the default, is a stranger.
     */
    public boolean isFriend() {
        // Any relation other than 1 counts as not a friend.
        return getFriendeeRelation() == 1;
    }
}
