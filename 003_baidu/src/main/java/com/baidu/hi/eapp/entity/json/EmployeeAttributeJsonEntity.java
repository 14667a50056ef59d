/*
 * Plain holder for one profile attribute. value holds a single value and values an array, and the
 * JSON decides which one is filled.
 */
package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * One attribute of an employee's profile as the server's JSON gives it: its name, its type (tp),
 * and its value or values; the field names are the JSON keys.
 */
public class EmployeeAttributeJsonEntity extends BaseEntity {
    private String name;
    private String value;
    /**
     * tp keeps the attribute type as a raw number and stays 0 when it is never set.
     */
    private int tp;
    private String[] values;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
