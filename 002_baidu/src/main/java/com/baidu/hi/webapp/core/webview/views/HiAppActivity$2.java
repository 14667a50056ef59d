/*
 * Click listener for a menu with a single entry: it records the click time and sends the first
 * item's value to clickMenu without showing any popup.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;

import com.baidu.hi.webapp.core.MenuItemFastJson;

import java.util.Calendar;
import java.util.List;

/**
 * 单个 menu 点击事件
 */
class HiAppActivity$2 implements View.OnClickListener {
    final /* synthetic */ HiAppActivity this$0;
    final /* synthetic */ List menuItems;

    HiAppActivity$2(final HiAppActivity activity, final List list) {
        this.this$0 = activity;
        this.menuItems = list;
    }

    @Override
    public void onClick(View view) {
        this.this$0.currentClickTime = Calendar.getInstance().getTimeInMillis();
        // Only index 0 is read, so the list must be non-empty.
        this.this$0.clickMenu(((MenuItemFastJson) this.menuItems.get(0)).getValue());
    }
}
