/*
 * Plain holder for one medal: a small and a detail icon, a description and the reason it was
 * given. Each is a string copied from the JSON key of the same name, with no checks and no default
 * other than null.
 */
package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * One medal of an employee as the server's JSON gives it; the field names are the JSON keys.
 */
public class MedalsEntity extends BaseEntity {
    private String icon_small;
    private String icon_detail;
    private String desc;
    private String reason;

    public String getIcon_small() {
        return icon_small;
    }

    public void setIcon_small(String icon_small) {
        this.icon_small = icon_small;
    }

    public String getIcon_detail() {
        return icon_detail;
    }

    public void setIcon_detail(String icon_detail) {
        this.icon_detail = icon_detail;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
