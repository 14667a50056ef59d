/*
 * Maps a tap on a dialog list row to the DialogItemFastJson at that position in val$itemList and,
 * when the item's value is non-empty, passes its value and toast to clickDialog.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.webapp.core.DialogItemFastJson;

import java.util.List;

class HiAppActivity$23 implements AdapterView.OnItemClickListener {
    final HiAppActivity this$0;
    final List val$itemList;

    HiAppActivity$23(HiAppActivity activity, List itemList) {
        this.this$0 = activity;
        this.val$itemList = itemList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of val$itemList are ignored, so get never goes out of range
        // here.
        if (position < this.val$itemList.size()) {
            DialogItemFastJson item = (DialogItemFastJson) this.val$itemList.get(position);
            // Null items and null or empty values are skipped without any feedback.
            if ((item != null) && (item.getValue() != null) && (item.getValue().length() > 0))
                this.this$0.clickDialog(item.getValue(), item.getToast());
        }
    }
}
