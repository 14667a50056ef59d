/*
 * Describes one option in an operations menu: either a local one with a key, icon resource and
 * action type, or a remote one with a name, subtitle, icon URL, path and agent id. The id set
 * through setId is an Android view id, checked by the IdRes annotation.
 */
package com.baidu.hi.entity;

import android.support.annotation.IdRes;

/**
 * 操作选项的数据类
 */
public class OperationItem {

    public int actionType;
    /**
     * Boxed, so it stays null for items built with the URL constructor or the no-argument
     * constructor.
     */
    public Integer iconResId;
    public long agentId;
    public String subtitle;
    public String path;
    public String iconUrl;
    public String name;
    public String key;
    private String extra;

    /**
     * 按钮的唯一ID
     */
    private int id;

    public OperationItem() {
    }

    public OperationItem(String key, int iconResId, int actionType) {
        this(key, iconResId, actionType, null);
    }

    public OperationItem(String key, int iconResId, int actionType, String extra) {
        this.key = key;
        this.iconResId = iconResId;
        this.actionType = actionType;
        this.extra = extra;
    }

    public OperationItem(String key, String subTitle, String name, String iconUrl, String path,
            long agentId) {
        this.subtitle = subTitle;
        this.name = name;
        this.iconUrl = iconUrl;
        this.path = path;
        this.key = key;
        this.agentId = agentId;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return id;
    }

    public void setId(@IdRes int id) {
        this.id = id;
    }

}
