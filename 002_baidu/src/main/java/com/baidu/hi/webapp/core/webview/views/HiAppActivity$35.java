/*
 * Dialog callback in which both buttons act alike: each passes val$item's value and toast to
 * clickDialog and returns true.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.webapp.core.DialogItemFastJson;

class HiAppActivity$35 implements DialogManager.DialogCallback {
    final HiAppActivity this$0;
    final DialogItemFastJson val$item;

    HiAppActivity$35(HiAppActivity activity, DialogItemFastJson item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public boolean leftLogic() {
        // No null or empty check is made on val$item or its value before clickDialog.
        this.this$0.clickDialog(this.val$item.getValue(), this.val$item.getToast());
        return true;
    }

    @Override
    public boolean rightLogic() {
        this.this$0.clickDialog(this.val$item.getValue(), this.val$item.getToast());
        return true;
    }
}
