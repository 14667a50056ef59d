/*
 * Extends FriendInfo with the many values a contact carries between the server and the friends
 * table, most as public fields read and written directly, and the detail strings, phone array,
 * uflags, friend type, type and update flag kept private behind accessors. Many getters are
 * aliases: the avatar getters all read the inherited avatar, the md5 getters read the inherited
 * headMd5, and the group-name getters all go through getGroupNickName, which prefers the group
 * member's card name. The staff getters derive their text from the StaffDetail object on each
 * call, and getExtInfoVersion is overridden to report version.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;

/**
 * A contact as the server sends it and the friends table stores it: the friend record with the
 * relation, profile and group-member values the contact lists, caches and parsers read and write.
 * Names resolve through Friend's rules.
 */
public class Contact extends FriendInfo {

    /** Head image file name as the server names it, e.g. "md5.jpg". */
    public String head;

    public boolean isBaiduer;

    /**
     * Defaults to true, so a contact built without that value counts as having one.
     */
    public boolean hasBaiduId = true;

    public String friendNickname;

    public String region;

    public String reqPhone;

    public String extra;

    public String corpInfo;

    public StaffDetail staffDetail;

    public int staffTimestamp;

    public int accountStatus;

    /**
     * Starts at -1 rather than Java's default 0.
     */
    public int clientType = -1;

    public int chatOpt;

    public int openLevel;

    public int qType;

    public int friendState;

    public int relationFlag;

    public int relationExtra;

    public long msgReadId;

    public long msgReadSbmi;

    /**
     * Starts at -1 rather than 0, like clientType and friendType.
     */
    public int groupingId = -1;

    public int version;

    public long dataVersion;

    public long updateTime;

    public long latestSeq;

    public long lastReadSeq;

    /** Values read for a group member. */
    public int memberRole;

    public int memberStatus;

    public int identityType;

    public int groupAtFreq;

    /**
     * Stored and returned as the same array reference with no copy, so changes made through the
     * array from getCellphone reach this contact.
     */
    private String[] cellphone;

    private String contactDetail;

    private String commentDetail;

    private String profileDetail;

    private long firstUflag;

    private long secondUflag;

    private long thirdUflag;

    private int friendType = -1;

    private int type;

    private int updateFlag;

    public Contact() {
    }

    public Contact(long imId) {
        super(imId);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHeadIcon() {
        return avatar;
    }

    public String getAvatarMd5() {
        return headMd5;
    }

    public String getAvatarHash() {
        return headMd5;
    }

    /**
     * The head md5 split into name and extension, or null; see getHeadMd5Parts.
     */
    public String[] getAvatarParts() {
        return getHeadMd5Parts();
    }

    /** The second profile page is versioned by the contact's version. */
    @Override
    public int getExtInfoVersion() {
        return version;
    }

    public String[] getCellphone() {
        return cellphone;
    }

    public void setCellphone(String[] cellphone) {
        this.cellphone = cellphone;
    }

    public String getContactDetail() {
        return contactDetail;
    }

    public void setContactDetail(String contactDetail) {
        this.contactDetail = contactDetail;
    }

    public String getCommentDetail() {
        return commentDetail;
    }

    public void setCommentDetail(String commentDetail) {
        this.commentDetail = commentDetail;
    }

    public String getProfileDetail() {
        return profileDetail;
    }

    public void setProfileDetail(String profileDetail) {
        this.profileDetail = profileDetail;
    }

    public long getFirstUflag() {
        return firstUflag;
    }

    public void setFirstUflag(long firstUflag) {
        this.firstUflag = firstUflag;
    }

    public long getSecondUflag() {
        return secondUflag;
    }

    public void setSecondUflag(long secondUflag) {
        this.secondUflag = secondUflag;
    }

    public long getThirdUflag() {
        return thirdUflag;
    }

    public void setThirdUflag(long thirdUflag) {
        this.thirdUflag = thirdUflag;
    }

    /**
     * -1 while unknown, so an incremental update can keep the old value.
     */
    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Writes the same type field as setType.
     */
    public void setContactType(int contactType) {
        this.type = contactType;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    /**
     * Sets the inherited name field, so what getDisplayName and getShowName return then follows
     * Friend's name rules.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name shown in a group: the group card name when there is one, else the display name.
     */
    public String getGroupNickName() {
        // The member is fetched again for each check; a null member and an empty card name both
        // fall through to getDisplayName.
        if (getGroupMember() != null && !TextUtils.isEmpty(getGroupMember().name)) {
            return getGroupMember().name;
        }
        return getDisplayName();
    }

    public String getGroupDisplayName() {
        return getGroupNickName();
    }

    public String getNameInGroup() {
        return getGroupNickName();
    }

    public String getMemberDisplayName() {
        return getGroupNickName();
    }

    public String getMemberName() {
        return getGroupNickName();
    }

    public String getDisplayText() {
        return getDisplayName();
    }

    /**
     * The name the friends table sorts by: the display name without the group card.
     */
    public String getPinyinSource() {
        // Uses getShowName rather than getGroupNickName, so a group card name never changes the
        // sort order.
        return getShowName();
    }

    /**
     * The staff detail as stored in the friends table, or null.
     */
    public String getStaffDetail() {
        // Serialises through StaffDetail.toXml on every call; without a staff detail the result is
        // null, not empty text.
        return staffDetail == null ? null : staffDetail.toXml();
    }

    /**
     * The desk phone from the staff detail, or null.
     */
    public String getStaffTel() {
        return staffDetail == null ? null : staffDetail.getSeat();
    }

    /**
     * Contacts that can be picked in a selection list: every one with an id.
     */
    public boolean isSelectable() {
        // An imId of 0 or below makes the contact not selectable.
        return imId > 0;
    }
}
