/*
 * Click listener for the tab menu: it maps the clicked view's id to a position in mTabMenuItems,
 * highlights that tab and passes the item's value to clickTitle.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.TitleItemFastJson;

/**
 * tab menu 点击事件
 */
class HiAppActivity$10 implements View.OnClickListener {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$10(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        // An empty list means no tabs are configured, so the click is ignored; otherwise the list
        // must hold an item at the index the clicked id maps to.
        if (this.this$0.mTabMenuItems.size() > 0) {
            TitleItemFastJson focusItem = null;
            // ids of the four tab menu texts
            switch (view.getId()) {
                case 2131234645:
                    focusItem = this.this$0.mTabMenuItems.get(0);
                    // The tab is shown as selected before clickTitle runs its action.
                    this.this$0.setTabMenuSelected(0);
                    break;
                case 2131234646:
                    focusItem = this.this$0.mTabMenuItems.get(1);
                    this.this$0.setTabMenuSelected(1);
                    break;
                case 2131234647:
                    focusItem = this.this$0.mTabMenuItems.get(2);
                    this.this$0.setTabMenuSelected(2);
                    break;
                case 2131234648:
                    focusItem = this.this$0.mTabMenuItems.get(3);
                    this.this$0.setTabMenuSelected(3);
                    break;
            }
            // A view id outside the four cases leaves focusItem null, so nothing happens.
            if (focusItem != null) {
                LogUtil.d("HiAppActivity", "WebApp::mTabMenuClickListener name: " + focusItem.getName() + " values: " + focusItem.getValue());
                this.this$0.clickTitle(focusItem.getValue());
            }
        }
    }
}
