/*
 * Holds a scene's int icon value and its name; both stay 0 and null until their setters run.
 */
package com.baidu.hi.entity;

/**
 * One scene offered on the electronic card screen: its icon and name.
 */
public class SceneItem {

    private int iconRes;

    private String name;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
