/*
 * Re-applies the title once after a global layout pass, gated by the static isRefreshView flag
 * shared by every HiAppActivity. It resends the visible title text through setTextTitleSync. A
 * visible tab menu view with id 2131232813 is taken out of titleView and rebuilt from a copy of
 * mTabMenuItems.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.ViewTreeObserver;

import java.util.ArrayList;

class HiAppActivity$39 implements ViewTreeObserver.OnGlobalLayoutListener {
    final HiAppActivity this$0;

    HiAppActivity$39(HiAppActivity activity) {
        this.this$0 = activity;
    }

    public void onGlobalLayout() {
        // The flag is set before the view changes below, so those changes and any later layout
        // passes return at once while it stays true.
        if (!HiAppActivity.isRefreshView) {
            HiAppActivity.isRefreshView = true;
            if ((this.this$0.mTitleTextView != null) && (this.this$0.mTitleTextView.getVisibility() == 0))
                this.this$0.setTextTitleSync(this.this$0.mTitleTextView.getText().toString());
            if (this.this$0.mTitleTabMenuView != null) {
                // rebuild the visible tab menu so it matches the new layout
                if ((this.this$0.mTitleTabMenuView.getId() == 2131232813) && (this.this$0.mTitleTabMenuView.getVisibility() == 0)) {
                    this.this$0.titleView.removeView(this.this$0.mTitleTabMenuView);
                    if (this.this$0.mTabMenuItems.size() > 0) {
                        // A new ArrayList is built from mTabMenuItems for setTabTitle; with no
                        // items the removed menu is not rebuilt.
                        ArrayList tabMenuItems = new ArrayList(this.this$0.mTabMenuItems);
                        this.this$0.setTabTitle(tabMenuItems);
                    }
                }
            }
        }
    }
}
