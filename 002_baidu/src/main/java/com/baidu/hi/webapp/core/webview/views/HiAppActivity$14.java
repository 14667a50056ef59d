/*
 * Click listener for the title select menu: it lists mSelectMenuItems by name in a popup, and a
 * chosen item records the click time, sends its value to clickMenu and becomes the selector's
 * caption. It toggles the icon and arrow the same way as the centre tab selector, but passes false
 * as showListMenu's flag and acts on the select-menu list.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.baidu.hi.logic.MenuPopupManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.wallet.balance.R;

import java.util.Calendar;

/**
 * Title Menu的选择态事件
 */
class HiAppActivity$14 implements View.OnClickListener {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$14(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(final View view) {
        if (this.this$0.mSelectMenuItems.size() > 0) {
            // The icon goes GONE (8) and the arrow VISIBLE (0) until the dismiss listener reverses
            // them.
            view.findViewById(R.id.tab_select_menu_icon).setVisibility(8);
            view.findViewById(R.id.tab_select_menu_arrow).setVisibility(0);
            String[] menuName = new String[this.this$0.mSelectMenuItems.size()];
            for (int i = 0; i < this.this$0.mSelectMenuItems.size(); i++) {
                menuName[i] = this.this$0.mSelectMenuItems.get(i).getName();
            }
            MenuPopupManager.getInstance().showListMenu(R.id.root, view, this.this$0, menuName, false, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position comes from a popup built from this same list, so it stays in range
                    // as long as mSelectMenuItems does not change while the popup is open.
                    MenuItemFastJson focusItem = HiAppActivity$14.this.this$0.mSelectMenuItems.get(position);
                    if (focusItem != null) {
                        LogUtil.d("HiAppActivity", "WebApp::mSelectMenuClickListener name: " + focusItem.getName() + " values: " + focusItem.getValue());
                        HiAppActivity$14.this.this$0.currentClickTime = Calendar.getInstance().getTimeInMillis();
                        HiAppActivity$14.this.this$0.clickMenu(focusItem.getValue());
                        // The caption is updated only if the view exists; the menu action has
                        // already run by then.
                        if (HiAppActivity$14.this.this$0.mSelectMenuTextView != null) {
                            HiAppActivity$14.this.this$0.mSelectMenuTextView.setText(focusItem.getName());
                        }
                    }
                }
            }, new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    view.findViewById(R.id.tab_select_menu_icon).setVisibility(0);
                    view.findViewById(R.id.tab_select_menu_arrow).setVisibility(8);
                }
            });
        }
    }
}
