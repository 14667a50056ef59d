/*
 * Carries one page of a department-tree response: a result code, result type, page size and
 * current page, the department list, and a version string. Fields use the snake_case names of the
 * response, so the getters and setters keep those names too.
 */
package com.baidu.hi.eapp.entity;

import com.baidu.hi.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名： DeptTreeEntity.java
 * 功能说明：部门树相应实体
 */
public class DeptTreeEntity extends BaseEntity {
    private int code;
    private int result_type;
    private int page_size;
    private int current_page;
    /**
     * Starts as an empty list, so getDepartments and toString work before any setter runs. Because
     * toString calls size(), setDepartments must not be given null.
     */
    private List<DepartmentEntity> departments = new ArrayList<>();
    private String version;

    public int getCode() {
        return code;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public List<DepartmentEntity> getDepartments() {
        return departments;
    }

    public int getPage_size() {
        return page_size;
    }

    public int getResult_type() {
        return result_type;
    }

    public String getVersion() {
        return version;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setDepartments(List<DepartmentEntity> departments) {
        this.departments = departments;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setResult_type(int result_type) {
        this.result_type = result_type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Logs only the list size, not the departments, so a page of 500 entries prints as "dept size:
     * 500".
     */
    @Override
    public String toString() {
        return "DeptTree response code: " + code + " result_type: " + result_type +
                " page_size: " + page_size + " current_page: " + current_page + " version: " + version +
                " dept size: " + departments.size();
    }
}
