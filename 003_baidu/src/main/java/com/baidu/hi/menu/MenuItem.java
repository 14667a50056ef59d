/*
 * Plain mutable holder for one menu entry: each field has a matching getter and setter with no
 * checks, so a null title or tag and any int value pass through unchanged.
 */
package com.baidu.hi.menu;

/**
 * One entry of a long-press menu: what it does (type), its title, its icon (0 for none) and what
 * it acts on (tag, an app or group app for the items those add).
 */
class MenuItem {

    private int type;
    private String title;
    private int resId;
    private Object tag;

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    int getResId() {
        return resId;
    }

    void setResId(int resId) {
        this.resId = resId;
    }

    Object getTag() {
        return tag;
    }

    void setTag(Object tag) {
        this.tag = tag;
    }
}
