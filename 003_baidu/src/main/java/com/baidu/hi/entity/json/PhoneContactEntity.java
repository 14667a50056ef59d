/*
 * Holds one phone contact parsed from JSON: a name, a company, a department and a comment as
 * strings, with phones and emails kept as arrays because a contact can have several. fastjson maps
 * the two time fields from the snake_case keys create_time and last_calltime. The class is
 * Serializable so that whole contacts can be passed along.
 */
package com.baidu.hi.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

import java.io.Serializable;
import java.util.Arrays;

public class PhoneContactEntity extends BaseEntity implements Serializable {
    private String name; // 姓名
    /**
     * Any of the array fields stays null when its key is missing from the JSON, so callers must
     * check before indexing.
     */
    private String[] cellphone; // 电话
    private String company; // 机构
    private String department; // 部门
    private String[] telphone; // 座机
    private String[] email; // 邮箱
    private String comment; // 备注

    /**
     * Boxed Long, so a missing create_time leaves null rather than 0 and can be told apart from a
     * real value.
     */
    @JSONField(name = "create_time")
    private Long createTime; // 创建时间

    /**
     * Filled from last_calltime; like createTime, it is null when the key is absent.
     */
    @JSONField(name = "last_calltime")
    private Long lastCallTime; // 最后通话时间

    public String[] getCellphone() {
        return cellphone;
    }

    public String getComment() {
        return comment;
    }

    public String getCompany() {
        return company;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getDepartment() {
        return department;
    }

    public String[] getEmail() {
        return email;
    }

    public Long getLastCallTime() {
        return lastCallTime;
    }

    public String getName() {
        return name;
    }

    public String[] getTelphone() {
        return telphone;
    }

    public void setCellphone(String[] cellphone) {
        this.cellphone = cellphone;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmail(String[] email) {
        this.email = email;
    }

    public void setLastCallTime(Long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelphone(String[] telphone) {
        this.telphone = telphone;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each array's elements and prints a null array as "null", so the
        // output never fails on missing fields.
        return "PhoneContactEntity{" +
                "name='" + name + '\'' +
                ", cellphone=" + Arrays.toString(cellphone) +
                ", company='" + company + '\'' +
                ", department='" + department + '\'' +
                ", telphone=" + Arrays.toString(telphone) +
                ", email=" + Arrays.toString(email) +
                ", comment='" + comment + '\'' +
                ", createTime=" + createTime +
                ", lastCallTime=" + lastCallTime +
                '}';
    }
}
