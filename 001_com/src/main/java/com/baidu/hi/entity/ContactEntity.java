/*
 * Holds one address-book contact on top of PhoneContact: name, phone arrays, company, department,
 * emails, note, create and update times, and a type that defaults to 2. It is Serializable, and
 * getSortKey derives the sort key through UtilPinyin from the name, or from the first cellphone
 * when the name is empty.
 */
package com.baidu.hi.entity;

import com.baidu.kx.util.UtilPinyin;

import java.io.Serializable;

public class ContactEntity extends PhoneContact implements Serializable {

    /**
     * 关联id
     */
    private String uuid;

    /**
     * 联系人名字
     */
    private String name;

    /**
     * 手机号
     */
    private String[] cellphone;
    /**
     * 公司
     */
    private String company;
    /**
     * 部门
     */
    private String department;

    /**
     * 邮箱
     */
    private String[] email;

    /**
     * 说明
     */
    private String comment;
    /**
     * telphone
     */
    private String[] telphone;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 更新联系人 数据的 时间
     */
    private long updateTime;

    /**
     * 用户类型，默认为2
     */
    private int type = 2;

    public ContactEntity() {
    }

    /**
     * Keeps the given arrays themselves, so later changes to the caller's arrays show through;
     * createTime and updateTime stay 0 and type stays 2.
     */
    public ContactEntity(String uuid, String name, String[] cellphone, String company, String department
            , String[] email, String comment, String[] telphone) {
        this.uuid = uuid;
        this.name = name;
        this.cellphone = cellphone;
        this.company = company;
        this.department = department;
        this.email = email;
        this.comment = comment;
        this.telphone = telphone;
    }

    public String getDepartment() {
        return department;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * 获取排序字段
     *
     * @return 排序字符串
     */
    public String getSortKey() {
        // name must be non-null, and when it is empty cellphone must have at least one entry or
        // this throws. String.valueOf turns a null first entry into the text "null". Example: an
        // empty name with cellphone {"100"} sorts by the key of "100".
        if (name.isEmpty()) {
            return UtilPinyin.getContactSortKey(String.valueOf(cellphone[0]));
        } else {
            return UtilPinyin.getContactSortKey(name);
        }
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String[] getCellphone() {
        return cellphone;
    }

    public String getComment() {
        return comment;
    }

    public String getCompany() {
        return company;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String[] getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String[] getTelphone() {
        return telphone;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCellphone(String[] cellphone) {
        this.cellphone = cellphone;
    }

    public void setEmail(String[] email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
