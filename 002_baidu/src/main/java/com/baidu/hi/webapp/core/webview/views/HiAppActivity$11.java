/*
 * Click listener for the centre title selector: it lists the names of mTabMenuItems in a popup,
 * and a chosen entry sends its value to clickTitle and becomes the selector's caption. While the
 * popup is open the icon is hidden and the arrow shown; the dismiss listener swaps them back.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.baidu.hi.logic.MenuPopupManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.TitleItemFastJson;
import com.baidu.wallet.balance.R;

/**
 * title menu the center menu item click event
 */
class HiAppActivity$11 implements View.OnClickListener {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$11(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(final View view) {
        if (this.this$0.mTabMenuItems.size() > 0) {
            // GONE (8) hides the icon and VISIBLE (0) shows the arrow for as long as the popup
            // stays open.
            view.findViewById(R.id.tab_select_menu_icon).setVisibility(8);
            view.findViewById(R.id.tab_select_menu_arrow).setVisibility(0);
            // Names are copied in list order, so the popup position picked later indexes the same
            // item in mTabMenuItems.
            String[] menuName = new String[this.this$0.mTabMenuItems.size()];
            for (int i = 0; i < this.this$0.mTabMenuItems.size(); i++) {
                menuName[i] = this.this$0.mTabMenuItems.get(i).getName();
            }
            MenuPopupManager.getInstance().showListMenu(R.id.root, view, this.this$0, menuName, true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TitleItemFastJson focusItem = HiAppActivity$11.this.this$0.mTabMenuItems.get(position);
                    if (focusItem != null) {
                        LogUtil.d("HiAppActivity", "WebApp::mCenterSelectMenuClickListener name: " + focusItem.getName() + " values: " + focusItem.getValue());
                        HiAppActivity$11.this.this$0.clickTitle(focusItem.getValue());
                        // The caption view may be absent, in which case only the title action
                        // runs.
                        if (HiAppActivity$11.this.this$0.mCenterSelectMenuTextView != null) {
                            HiAppActivity$11.this.this$0.mCenterSelectMenuTextView.setText(focusItem.getName());
                        }
                    }
                }
            }, new PopupWindow.OnDismissListener() {
                // Restores the resting state: icon visible, arrow gone.
                public void onDismiss() {
                    view.findViewById(R.id.tab_select_menu_icon).setVisibility(0);
                    view.findViewById(R.id.tab_select_menu_arrow).setVisibility(8);
                }
            });
        }
    }
}
