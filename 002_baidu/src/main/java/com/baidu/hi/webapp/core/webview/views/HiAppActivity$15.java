/*
 * Click listener for the list-menu button: it shows mSelectMenuItems by name in a plain list popup
 * and, on selection, records the click time and sends the item's value to clickMenu. Unlike the
 * title select menu, it changes no caption and toggles no icons, so no dismiss listener is passed.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.logic.MenuPopupManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.wallet.balance.R;

import java.util.Calendar;

/**
 * List menu按钮的点击事件
 */
class HiAppActivity$15 implements View.OnClickListener {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$15(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        // With no items, no popup is shown.
        if (this.this$0.mSelectMenuItems.size() > 0) {
            String[] menuName = new String[this.this$0.mSelectMenuItems.size()];
            for (int i = 0; i < this.this$0.mSelectMenuItems.size(); i++) {
                menuName[i] = this.this$0.mSelectMenuItems.get(i).getName();
            }
            MenuPopupManager.getInstance().showListMenu(R.id.root, view, this.this$0, menuName, false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MenuItemFastJson focusItem = HiAppActivity$15.this.this$0.mSelectMenuItems.get(position);
                    if (focusItem != null) {
                        LogUtil.d("HiAppActivity", "WebApp::mListMenuClickListener name: " + focusItem.getName() + " values: " + focusItem.getValue());
                        // The timestamp is stored before clickMenu so it already reflects this
                        // click when the action runs.
                        HiAppActivity$15.this.this$0.currentClickTime = Calendar.getInstance().getTimeInMillis();
                        HiAppActivity$15.this.this$0.clickMenu(focusItem.getValue());
                    }
                }
            }, null);
        }
    }
}
