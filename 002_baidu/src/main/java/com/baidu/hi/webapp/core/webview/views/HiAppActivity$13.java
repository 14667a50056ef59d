/*
 * Click listener for the select-menu button: it shows mSelectMenuItems as an icon popup and
 * forwards the chosen item's value to clickMenu, stamping the click time first.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.logic.MenuPopupManager;
import com.baidu.wallet.balance.R;

import java.util.Calendar;

/**
 * Select Menu的菜单项点击事件
 */
class HiAppActivity$13 implements View.OnClickListener {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$13(final HiAppActivity activity) {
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
            // Icons are filled in the same order as names, so index i of both arrays and of
            // mSelectMenuItems describes one item.
            int[] menuIcon = new int[this.this$0.mSelectMenuItems.size()];
            for (int i = 0; i < this.this$0.mSelectMenuItems.size(); i++) {
                menuIcon[i] = this.this$0.mSelectMenuItems.get(i).getIconId();
            }
            MenuPopupManager.getInstance().showIconMenu(R.id.root, view, this.this$0, menuName, menuIcon, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The timestamp is stored first so it already reflects this click when
                    // clickMenu runs.
                    HiAppActivity$13.this.this$0.currentClickTime = Calendar.getInstance().getTimeInMillis();
                    HiAppActivity$13.this.this$0.clickMenu(HiAppActivity$13.this.this$0.mSelectMenuItems.get(position).getValue());
                }
            });
        }
    }
}
