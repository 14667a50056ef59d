/*
 * Holds one employee record field by field, with getters and setters named after the JSON keys so
 * a mapper can fill them by name. The nested "extattr" object and "department" array are not
 * mapped into types here. They are kept as raw JSON text in extattr_json and department_json for
 * callers to parse later.
 */
package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * One employee as the server's JSON gives it; the field names are the JSON keys. extattr_json and
 * department_json hold the raw "extattr" object and "department" array, set after parsing.
 */
public class EmployeeJsonEntity extends BaseEntity {
    private long corp_id;
    private long data_code;
    private String email;
    private long lm;
    private String mobile;
    private String name;
    private String card_avatar;
    private String position;
    /**
     * uid is numeric and user_id is text. They are separate fields, and nothing here keeps them in
     * step.
     */
    private long uid;
    private String user_id;
    /**
     * status and order are longs kept as given and stay 0 when never set.
     */
    private long status;
    private long order;
    /**
     * These two fields have no counterpart among the JSON keys, which are "extattr" and
     * "department", so a by-name fill leaves them null until a caller sets them.
     */
    private String extattr_json;
    private String department_json;

    public long getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(long corp_id) {
        this.corp_id = corp_id;
    }

    public long getData_code() {
        return data_code;
    }

    public void setData_code(long data_code) {
        this.data_code = data_code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getLm() {
        return lm;
    }

    public void setLm(long lm) {
        this.lm = lm;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCard_avatar() {
        return card_avatar;
    }

    public void setCard_avatar(String card_avatar) {
        this.card_avatar = card_avatar;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getExtattr_json() {
        return extattr_json;
    }

    public void setExtattr_json(String extattr_json) {
        this.extattr_json = extattr_json;
    }

    public String getDepartment_json() {
        return department_json;
    }

    public void setDepartment_json(String department_json) {
        this.department_json = department_json;
    }
}
