/*
 * Menu click handler that stores the click time on the activity and runs clickMenu with the first
 * item's value from val$menuItems.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;

import com.baidu.hi.webapp.core.MenuItemFastJson;

import java.util.Calendar;
import java.util.List;

class HiAppActivity$4 implements View.OnClickListener {
    final List val$menuItems;
    final HiAppActivity this$0;

    HiAppActivity$4(HiAppActivity activity, List menuItems) {
        this.this$0 = activity;
        this.val$menuItems = menuItems;
    }

    @Override
    public void onClick(View view) {
        // currentClickTime is set without any one-second check.
        this.this$0.currentClickTime = Calendar.getInstance().getTimeInMillis();
        // val$menuItems must not be empty, or get(0) throws.
        this.this$0.clickMenu(((MenuItemFastJson)this.val$menuItems.get(0)).getValue());
    }
}
