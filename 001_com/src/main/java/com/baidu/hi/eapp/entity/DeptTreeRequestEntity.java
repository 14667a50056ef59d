/*
 * Request body for fetching a department tree, made of the department id and an ims value under
 * snake_case names that the request keeps.
 */
package com.baidu.hi.eapp.entity;

import com.baidu.hi.BaseEntity;

/**
 * 文件名： DeptTreeRequestEntity.java
 * 功能说明：部门树请求实体
 */
public class DeptTreeRequestEntity extends BaseEntity {

    public DeptTreeRequestEntity() {
    }

    public long getDept_id() {
        return dept_id;
    }

    public void setDept_id(long dept_id) {
        this.dept_id = dept_id;
    }

    public long getIms() {
        return ims;
    }

    public void setIms(long ims) {
        this.ims = ims;
    }

    private long dept_id;
    private long ims;
}
