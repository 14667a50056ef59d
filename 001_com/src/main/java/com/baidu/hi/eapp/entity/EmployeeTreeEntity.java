/*
 * Carries one page of employees from a department tree, with a code, result type, page size,
 * current page and version. The employee list stays a raw string, and this class does not parse
 * it.
 */
package com.baidu.hi.eapp.entity;

import com.baidu.hi.BaseEntity;

/**
 * 文件名： EmployeeTreeEntity.java
 * 功能说明：树上的成员列表
 */
public class EmployeeTreeEntity extends BaseEntity {
    private int code;
    private int result_type;
    private int page_size;
    private int current_page;
    /**
     * Raw employee payload as received, returned as is by getEmployees.
     */
    private String employees;
    private String version;

    public int getCode() {
        return code;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public String getEmployees() {
        return employees;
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

    public void setEmployees(String employees) {
        this.employees = employees;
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
     * Prints the whole employees string, so the log line grows with the size of the page.
     */
    @Override
    public String toString() {
        return "Dept Employee response code: " + code + " result_type: " + result_type +
                " page_size: " + page_size + " current_page: " + current_page + " version: " + version +
                " Employee: " + employees;
    }
}
