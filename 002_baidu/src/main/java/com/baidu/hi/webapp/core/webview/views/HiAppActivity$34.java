/*
 * Turns a checkbox dialog button press into a JSON-shaped string for clickChecklboxDialog. The
 * left button uses val$item1 and the right uses val$item2. Each builds a value field from the
 * pressed item and a selected array from the values of the checked rows. The indexes in selected
 * point into val$itemList, and the string is passed along with the pressed item's toast.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.webapp.core.DialogItemFastJson;

import java.util.List;

class HiAppActivity$34 implements DialogManager.CheckboxDialogCallback {
    final HiAppActivity this$0;
    final DialogItemFastJson val$item1;
    final List val$itemList;
    final DialogItemFastJson val$item2;

    HiAppActivity$34(HiAppActivity activity, DialogItemFastJson item1, List itemList, DialogItemFastJson item2) {
        this.this$0 = activity;
        this.val$item1 = item1;
        this.val$itemList = itemList;
        this.val$item2 = item2;
    }

    @Override
    public boolean leftLogic(int[] selected) {
        // With no val$item1, nothing is sent, but true is still returned.
        if (this.val$item1 != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("{\"value\":\"").append(this.val$item1.getValue()).append("\",");
            builder.append("\"selected\":[");
            if (selected != null) {
                // E.g. value ok with selected {0, 2} over list values a, b, c gives
                // {"value":"ok","selected":["a","c"]}; a null or empty selected gives an empty
                // array.
                for (int k = 0; k < selected.length; k++) {
                    if (k > 0)
                        builder.append(",");
                    // Each index in selected must lie within val$itemList, or get throws.
                    DialogItemFastJson item = (DialogItemFastJson) this.val$itemList.get(selected[k]);
                    builder.append("\"").append(item.getValue()).append("\"");
                }
            }
            builder.append("]}");
            this.this$0.clickChecklboxDialog(builder.toString(), this.val$item1.getToast());
        }
        return true;
    }

    @Override
    public boolean rightLogic(int[] selected) {
        // Built the same way as leftLogic, but from val$item2 and its toast.
        if (this.val$item2 != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("{\"value\":\"").append(this.val$item2.getValue()).append("\",");
            builder.append("\"selected\":[");
            if (selected != null) {
                for (int k = 0; k < selected.length; k++) {
                    if (k > 0)
                        builder.append(",");
                    DialogItemFastJson item = (DialogItemFastJson) this.val$itemList.get(selected[k]);
                    builder.append("\"").append(item.getValue()).append("\"");
                }
            }
            builder.append("]}");
            this.this$0.clickChecklboxDialog(builder.toString(), this.val$item2.getToast());
        }
        return true;
    }
}
