/*
 * Bean holding one colour string from a page; the value is stored as given, without checking.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

/**
 * 颜色实体：the colour a page asks its screen's navigation bar to take, as Color.parseColor reads
 * it (for example "#3388FF").
 */
public class ColorFastJson extends BaseEntity {
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
