/*
 * Wraps a Friend for a selection list with three states: selected starts false, selectable starts
 * true and fixed starts false. The wrapped Friend is set in the constructor and only read
 * afterwards.
 */
package com.baidu.hi.entity;

public class SelectableFriend {
    private Friend friends;
    private boolean isSelected;
    private boolean isSelectable = true;
    private boolean fixed = false;

    public SelectableFriend(Friend contact) {
        this.friends = contact;
        isSelected = false;
    }

    public Friend getFriends() {
        return friends;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelectable(boolean selectable) {
        this.isSelectable = selectable;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
