/*
 * Bean for one person in a staff search result, filled field by field through setters and read by
 * whatever lists people. It has no logic of its own, so each value is whatever the filler set,
 * null or 0 if it was never set. Implementing Serializable lets items, and lists of them, go where
 * Java serialization is used; every field is a primitive or a String, so no extra work is needed
 * for that.
 */
package com.baidu.hi.search.entity;

import java.io.Serializable;

/**
 * One person found by the staff (corp directory) search: the account's uid, real and user names,
 * department, contact numbers and avatar. Texts may hold the search's &lt;em&gt; marks around the
 * matched part.
 */
public class StaffSearchItem implements Serializable {

    /**
     * The version id is fixed at 1: as long as it is unchanged, items serialized before a field
     * was added still read back, with the new field at its default.
     */
    private static final long serialVersionUID = 1L;

    private long uid;

    private long corpId;

    private String name;

    private String userName;

    private String hiId;

    private String department;

    private String email;

    private String mobile;

    /**
     * A single joined string, while mobile is kept apart; split it on "-" to get the single office
     * numbers.
     */
    private String phone;

    private String seatNumber;

    private String avatarUrl;

    private long provinceId;

    private String muserId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCorpId() {
        return corpId;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    /** The real name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The account's user name. */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The Hi account shown with the person, null when the search gave none. */
    public String getHiId() {
        return hiId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /** The office numbers, joined with "-". */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    public void setMuserId(String muserId) {
        this.muserId = muserId;
    }
}
