/*
 * Builds and shows a ListPopupMenu for a chat list, placed from the list view's screen position,
 * and keeps the latest menu so dismiss can close it.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.entity.ListConfig;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.ListPopupMenu;

public class ListPopupManager {
    private volatile static ListPopupManager instance;

    public static ListPopupManager getInstance() {
        if (instance == null) {
            synchronized (ListPopupManager.class) {
                if (instance == null) {
                    instance = new ListPopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Holds only the most recent menu; show overwrites it without closing an earlier one, so
     * dismiss reaches only the newest.
     */
    private ListPopupMenu popupMenu;

    public void show(@NonNull Context context, @NonNull View anchor, ChatListView view, @NonNull String[] labels, @NonNull Integer[] icons, AdapterView.OnItemClickListener clickListener) {
        ListConfig builder = new ListConfig(anchor, 1, context);
        builder.labels = labels;
        builder.iconIds = icons;
        builder.itemClickListener = clickListener;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // gravity gets the view's top edge on screen plus ToastUtil.dip2px(15.0F); for example, a
        // top of 300 px and a result of 45 give 245.
        builder.gravity = location[1] + ToastUtil.dip2px(15.0F);
        // animStyle receives the list view's current height in pixels.
        builder.animStyle = view.getHeight();
        popupMenu = new ListPopupMenu(builder);
        popupMenu.show();
    }

    public void dismiss() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }
}
