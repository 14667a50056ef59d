/*
 * Plain bean for one profile attribute. Every field stays null, or 0 for tp, until its setter
 * runs. Nothing checks that value and values agree with each other or with tp.
 */
package com.baidu.hi.eapp.entity;

/**
 * One attribute shown on an employee's profile: its name, its type (tp; 2 is a titled list whose
 * first value is the title), and its value or values.
 */
public class EmployeeAttrEntity {
    private String name;
    private String value;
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
