/*
 * Menu click handler that stores the click time on the activity and runs clickMenu with the second
 * item's value from val$menuItems.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;

import com.baidu.hi.webapp.core.MenuItemFastJson;

import java.util.Calendar;
import java.util.List;

class HiAppActivity$5 implements View.OnClickListener {
    final List val$menuItems;
    final HiAppActivity this$0;

    HiAppActivity$5(HiAppActivity activity, List menuItems) {
        this.this$0 = activity;
        this.val$menuItems = menuItems;
    }

    @Override
    public void onClick(View view) {
        // The click time is recorded with no one-second check.
        this.this$0.currentClickTime = Calendar.getInstance().getTimeInMillis();
        // Index 1 is read, so val$menuItems needs at least two items, or get throws.
        this.this$0.clickMenu(((MenuItemFastJson)this.val$menuItems.get(1)).getValue());
    }
}
