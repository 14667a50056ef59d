/*
 * Holds one department record as a mutable bean that fastjson fills from JSON and writes back to
 * it. Four fields are renamed by @JSONField, so the keys deptId, name, pinyin and countEmp land in
 * departmentId, departmentName, displayName and countEmp; every other key matches its field name.
 * Each getter and setter stores or returns its field unchanged, with no checks and no state shared
 * between instances. Only viewType starts at a non-zero default.
 */
package com.baidu.hi.eapp.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

/**
 * 部门实体类
 */

public class DepartmentEntity extends BaseEntity {

    /**
     * These are the values meant for viewType: 0, 1 and 2. setViewType stores any int, so nothing
     * limits the field to these three.
     */
    public static final int TYPE_DIRECT_STAFF = 0;
    public static final int TYPE_DEPT_NAME = 1;
    public static final int TYPE_DIRECT_STAFF_ONLY = 2;

    /**
     * Starts at TYPE_DEPT_NAME (1), not 0, so a department built with new, or parsed from JSON
     * that has no viewType key, reports 1.
     */
    private int viewType = TYPE_DEPT_NAME;
    @JSONField(name = "deptId")
    private long departmentId;
    @JSONField(name = "name")
    private String departmentName;
    private long corpId;
    private int allCount;
    /**
     * The JSON key pinyin fills displayName, so getDisplayName returns whatever arrived under
     * pinyin.
     */
    @JSONField(name = "pinyin")
    private String displayName;
    private long pid;
    private String path;
    @JSONField(name = "countEmp")
    private int countEmp;
    private int order;
    private long lm;
    private String version;

    public int getAllCount() {
        return allCount;
    }

    public long getCorpId() {
        return corpId;
    }

    public int getCountEmp() {
        return countEmp;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLm() {
        return lm;
    }

    public int getOrder() {
        return order;
    }

    public String getPath() {
        return path;
    }

    public long getPid() {
        return pid;
    }

    public String getVersion() {
        return version;
    }

    public int getViewType() {
        return viewType;
    }

    public void setAllCount(final int allCount) {
        this.allCount = allCount;
    }

    public void setCorpId(final long corpId) {
        this.corpId = corpId;
    }

    public void setCountEmp(final int countEmp) {
        this.countEmp = countEmp;
    }

    public void setDepartmentId(final long departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(final String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public void setLm(final long lm) {
        this.lm = lm;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setPid(final long pid) {
        this.pid = pid;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setViewType(final int viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, with viewType moved to the end and version left
        // out. The two name strings are wrapped in single quotes but path is not, so a null name
        // prints as 'null' and a null path as null.
        return "DepartmentEntity{" +
                "departmentId=" + departmentId +
                ", departmentName=\'" + departmentName + "\'" +
                ", corpId=" + corpId +
                ", allCount=" + allCount +
                ", displayName=\'" + displayName + "\'" +
                ", pid=" + pid +
                ", path=" + path +
                ", countEmp=" + countEmp +
                ", order=" + order +
                ", lm=" + lm +
                ", viewType=" + viewType +
                '}';
    }
}
