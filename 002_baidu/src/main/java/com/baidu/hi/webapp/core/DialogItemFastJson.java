/*
 * Plain holder the page's JSON is bound to through its getters and setters; it checks nothing, so
 * missing fields stay null or 0.
 */
package com.baidu.hi.webapp.core;

import com.baidu.hi.BaseEntity;

/**
 * 对话框项：an item or button of a dialog a page asks its screen to show (parsed from the page's
 * JSON): the text shown, the content handed back to the page when it is chosen, and for a
 * check box dialog whether the item starts checked (above 0).
 */
public class DialogItemFastJson extends BaseEntity {
    private String name;
    private String content;
    /**
     * An int rather than a boolean: only a value above 0 starts the item checked, so 0, a missing
     * field and negatives all start unchecked.
     */
    private int isSelected;

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
