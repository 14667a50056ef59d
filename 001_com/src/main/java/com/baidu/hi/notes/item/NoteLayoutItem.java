/*
 * Summary note row that only swaps in its own layout resource; every hook delegates to
 * NoteSummaryItem, so that layout must provide all the view ids the summary looks up.
 */
package com.baidu.hi.notes.item;

import android.content.Context;
import android.view.View;

import com.baidu.hi.email.R;

public class NoteLayoutItem extends NoteSummaryItem {

    public NoteLayoutItem(Context context) {
        super(context);
        layoutRes = R.layout.hi_mobile_note_layout_item;
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initParam() {
        super.initParam();
    }

    @Override
    public View createView(Object state) {
        return super.createView(state);
    }
}
