/*
 * Holds one pick target's id, chat type and head url, fixed at construction, plus a selected flag
 * and a row view that change as the user picks. getContactId, getImid and getTargetId all return
 * the same id, and getKey joins type and id into one lookup string.
 */
package com.baidu.hi.entity;

import android.view.View;

/**
 * One target in a multi-select list (a friend, group, topic or public account) with its
 * selection state and the row view that shows it. Targets are told apart by id and chat type.
 */
public class SelectableContact {

    /**
     * Boxed, but the constructor always fills it from a long and nothing else writes it, so
     * getImid and getTargetId can unbox it.
     */
    private Long id;

    private int type;

    private String headUrl;

    private String name;

    private boolean selected;

    private View view;

    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public SelectableContact(long id, int type, String headUrl) {
        this.id = id;
        this.type = type;
        this.headUrl = headUrl;
    }

    public Long getContactId() {
        return id;
    }

    public long getImid() {
        return id;
    }

    public long getTargetId() {
        return id;
    }

    public String getKey() {
        // Type comes first, so the same id under two chat types gives two keys: type 2 with id
        // 1001 gives "2_1001".
        return type + "_" + id;
    }
}
