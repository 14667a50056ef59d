/*
 * Holder one title's JSON is bound to through its getters and setters. Nothing is checked, so a
 * missing name or value stays null and isDefault stays false.
 */
package com.baidu.hi.webapp.core;

import com.baidu.hi.BaseEntity;

/**
 * 标题项：one of the titles a page shows as tabs or a drop-down in its title bar (parsed from the
 * page's JSON): its text, the value handed back to the page when chosen, and whether it is the one
 * shown as chosen.
 */
public class TitleItemFastJson extends BaseEntity {
    private String name;
    /**
     * Handed back to the page unchanged when this title is chosen.
     */
    private String value;
    private boolean isDefault;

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

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
