/*
 * Serves both as a menu button that may hold nested sub-buttons and as a form field with a name, a
 * type, a string value and a checked flag. ButtonMenu and FormConfig fill it.
 */
package com.baidu.hi.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 *公众号菜单栏的实体类
 */
public class MenuItem implements Serializable {
    private String name; // 名称
    private String type; // 类型
    private String value;
    private List<MenuItem> subButtons;
    private boolean checked = false;

    public MenuItem() {
        // The list is created here, so hasSubButtons and addSubButton can use it without a null
        // check.
        subButtons = new LinkedList<MenuItem>();
    }

    /**
     * Returns the length of the longest sub-button name, or 0 when there are no sub-buttons; names
     * "A" and "Help" give 4.
     */
    public int getMaxNameLength() {
        if (subButtons == null) {
            return 0;
        }
        int maxLength = 0;
        for (MenuItem menuItem : subButtons) {
            if (maxLength < menuItem.getName().length()) {
                maxLength = menuItem.getName().length();
            }
        }
        return maxLength;
    }

    public String getValue() {
        return value;
    }

    public List<MenuItem> getSubButtons() {
        return subButtons;
    }

    public boolean hasSubButtons() {
        return subButtons.size() > 0;
    }

    public void addSubButton(MenuItem subButton) {
        this.subButtons.add(subButton);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

}
