/*
 * Plain data holder for one department: getters and setters over the id and name read from the
 * JSON, with no checks and no derived values.
 */
package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * One department of an employee as the server's JSON gives it; the field names are the JSON keys.
 */
public class DepartmentJsonEntity extends BaseEntity {
    private long dept_id;
    private String name;

    public long getDept_id() {
        return dept_id;
    }

    public void setDept_id(long dept_id) {
        this.dept_id = dept_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
