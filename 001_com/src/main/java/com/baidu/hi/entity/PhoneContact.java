/*
 * Plain Serializable bean for one phone contact: the fields are private with getters, and only
 * type, name, sort key, cellphone and email have setters. No serialVersionUID is declared, so the
 * JVM computes one from the class's shape.
 */
package com.baidu.hi.entity;

import java.io.Serializable;

/**
 * A phone contact with its numbers, mails and work details; its type tells where it comes from
 * (1 is a contact reached by text message).
 */
public class PhoneContact implements Serializable {

    private String uuid;

    private int type;

    private String name;

    private String sortKey;

    /**
     * The arrays are stored and returned by reference, with no copy.
     */
    private String[] cellphone;

    private String[] telphone;

    private String[] email;

    private String company;

    private String department;

    private String comment;

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String[] getCellphone() {
        return cellphone;
    }

    public void setCellphone(String[] cellphone) {
        this.cellphone = cellphone;
    }

    public String[] getTelphone() {
        return telphone;
    }

    public String[] getEmail() {
        return email;
    }

    public void setEmail(String[] email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getComment() {
        return comment;
    }
}
