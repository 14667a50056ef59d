/*
 * Holder a menu entry's JSON is bound to through its getters and setters. It checks nothing, so
 * missing fields stay null, 0 or false.
 */
package com.baidu.hi.webapp.core;

import com.baidu.hi.BaseEntity;

/**
 * 菜单项：a menu entry a page sets on its screen (parsed from the page's JSON) or the screen's own
 * default menu builds: its text, the value handed back to the page when chosen, the index or
 * resource of its icon, and whether it is the one shown as chosen.
 */
public class MenuItemFastJson extends BaseEntity {
    private String name;
    private String value;
    /**
     * Either an index or a drawable resource, as the class comment says; 0 when the JSON gives
     * none.
     */
    private int iconId;
    /**
     * False unless the JSON or the default menu sets it, so an entry is not shown as chosen by
     * default.
     */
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

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
