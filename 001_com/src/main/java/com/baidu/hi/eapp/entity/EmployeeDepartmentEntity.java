/*
 * Carries a department id, its parent id and a corp id, plus this record's own id. id starts at
 * -1, so an instance whose setId was never called reads back -1, while the other ids read 0.
 */
package com.baidu.hi.eapp.entity;

public class EmployeeDepartmentEntity {
    private long corpId;
    private long id = -1;
    private long departmentId;
    private long parentId;

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getCorpId() {
        return corpId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public long getId() {
        return id;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

}
