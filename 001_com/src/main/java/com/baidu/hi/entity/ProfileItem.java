/*
 * Holds one menu entry's name, type and value, which have getters only, and a checked flag that
 * starts false and can be changed.
 */
package com.baidu.hi.entity;

/**
 * One entry of a public account's profile menu: a button (type "button") that opens its value,
 * or a switch the user can check.
 */
public class ProfileItem {

    private String name;

    private String type;

    private String value;

    private boolean checked;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
