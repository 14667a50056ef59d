/*
 * Summary note row whose every hook only delegates to NoteSummaryItem, so it keeps the default
 * summary layout and binding unchanged.
 */
package com.baidu.hi.notes.item;

import android.content.Context;
import android.view.View;

public class NoteCompactItem extends NoteSummaryItem {

    public NoteCompactItem(Context context) {
        super(context);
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
