/*
 * Two-button dialog callback: the left button sends val$item1's value and toast to clickDialog,
 * the right sends val$item2's, and both return true.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.webapp.core.DialogItemFastJson;

class HiAppActivity$36 implements DialogManager.DialogCallback {
    final HiAppActivity this$0;
    final DialogItemFastJson val$item1;
    final DialogItemFastJson val$item2;

    HiAppActivity$36(HiAppActivity activity, DialogItemFastJson item1, DialogItemFastJson item2) {
        this.this$0 = activity;
        this.val$item1 = item1;
        this.val$item2 = item2;
    }

    @Override
    public boolean leftLogic() {
        // Each button dereferences its own item directly, so that item must be non-null when the
        // button is pressed.
        this.this$0.clickDialog(this.val$item1.getValue(), this.val$item1.getToast());
        return true;
    }

    @Override
    public boolean rightLogic() {
        this.this$0.clickDialog(this.val$item2.getValue(), this.val$item2.getToast());
        return true;
    }
}
