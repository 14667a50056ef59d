/*
 * Holds values parsed from a JSON payload: two strings, two string arrays and an int, each with a
 * plain getter and setter. Through @JSONField, fastjson reads shareDn from the key share_dn.
 */
package com.baidu.hi.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

public class InnerData extends BaseEntity {
    private int wm;
    @JSONField(name = "share_dn")
    private String[] shareDn;
    /**
     * The getters hand out these fields and arrays as they are, so a caller that changes a
     * returned array changes this object's copy too.
     */
    private String sdurl;
    private String ccurl;
    private String[] culture_slogans; // 企业口号

    public String getCcurl() {
        return ccurl;
    }

    public String[] getCulture_slogans() {
        return culture_slogans;
    }

    public String getSdurl() {
        return sdurl;
    }

    public String[] getShareDn() {
        return shareDn;
    }

    public int getWm() {
        return wm;
    }

    public void setCcurl(String ccurl) {
        this.ccurl = ccurl;
    }

    public void setCulture_slogans(String[] culture_slogans) {
        this.culture_slogans = culture_slogans;
    }

    public void setSdurl(String sdurl) {
        this.sdurl = sdurl;
    }

    public void setShareDn(String[] shareDn) {
        this.shareDn = shareDn;
    }

    public void setWm(int wm) {
        this.wm = wm;
    }
}
