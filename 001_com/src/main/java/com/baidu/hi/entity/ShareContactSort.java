/*
 * Holds one contact in a sorted share list together with the view that shows it. The id, headMd5
 * and type are fixed at construction, while selected and view change as the list is used.
 */
package com.baidu.hi.entity;

import android.view.View;

import java.io.Serializable;

/**
 * 排序后的转发联系人以及其view，保存头像md5和类型以便复用时对照
 */
public class ShareContactSort implements Serializable{

    private Long selectedId;
    private String headMd5;
    private int type;
    private boolean selected;
    /**
     * Not set by the constructor; it stays null until setView is called.
     */
    private View view;

    public ShareContactSort(Long selectedId, int type, String headMd5) {
        this.selectedId = selectedId;
        this.headMd5 = headMd5;
        this.type = type;
    }

    public String getHeadMd5() {
        return headMd5;
    }

    public Long getSelectedId() {
        return selectedId;
    }

    public int getType() {
        return type;
    }

    public View getView() {
        return view;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only a flag stored here; nothing in this class updates the view when it changes.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return "ShareContactsSelectSort{" +
                "selectedId=" + selectedId +
                ", headMd5='" + headMd5 + '\'' +
                ", type=" + type +
                ", selected=" + selected +
                '}';
    }
}
