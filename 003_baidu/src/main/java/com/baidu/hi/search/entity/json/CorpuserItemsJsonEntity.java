/*
 * fastjson binding for one corp directory hit of the staff search answer. Keys that differ from
 * the Java names (complete_tel_number, corp_id, seat_number) are mapped with @JSONField, and the
 * rest bind by field name. A key absent from the answer leaves its field at the default: null for
 * texts and arrays, 0 for corpId and imuid. Readers must therefore allow for both.
 */
package com.baidu.hi.search.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

/**
 * Search hit for a person of the corp directory, as the staff search answers it.
 */
public class CorpuserItemsJsonEntity extends BaseEntity {

    @JSONField(name = "complete_tel_number")
    private String[] completeTelNumber;
    @JSONField(name = "corp_id")
    private long corpId;
    /**
     * An array, as the server sent it, so one person can carry more than one department entry; it
     * is null when the key is absent.
     */
    private String[] dept;
    private String email;
    private long imuid;
    private String mobile;
    private String name;
    private String picurl;
    /**
     * Kept apart from name, which holds the account name; use the one that fits when showing or
     * matching.
     */
    private String realname;
    @JSONField(name = "seat_number")
    private String seatNumber;

    public String[] getCompleteTelNumber() {
        return completeTelNumber;
    }

    public void setCompleteTelNumber(String[] completeTelNumber) {
        this.completeTelNumber = completeTelNumber;
    }

    public long getCorpId() {
        return corpId;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public String[] getDept() {
        return dept;
    }

    public void setDept(String[] dept) {
        this.dept = dept;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getImuid() {
        return imuid;
    }

    public void setImuid(long imuid) {
        this.imuid = imuid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /** The account name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }
}
