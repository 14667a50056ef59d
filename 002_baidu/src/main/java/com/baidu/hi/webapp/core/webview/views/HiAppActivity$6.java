/*
 * Click listener tied to one activity and one menu list. Each click records the current time in
 * milliseconds in the activity's currentClickTime, then passes the value of the list's first entry
 * to clickMenu.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;

import com.baidu.hi.webapp.core.MenuItemFastJson;

import java.util.Calendar;
import java.util.List;

/**
 * 点击时记录点击时间并执行第一个菜单项
 **/
class HiAppActivity$6 implements View.OnClickListener {

    final HiAppActivity activity;
    final List items;

    HiAppActivity$6(HiAppActivity hiappactivity, List list) {
        activity = hiappactivity;
        items = list;
    }

    @Override
    public void onClick(View v) {
        activity.currentClickTime = Calendar.getInstance().getTimeInMillis();
        // The list must hold at least one entry, or get(0) throws; the first entry must be a
        // MenuItemFastJson, or the cast fails.
        activity.clickMenu(((MenuItemFastJson) items.get(0)).getValue());
    }

}
