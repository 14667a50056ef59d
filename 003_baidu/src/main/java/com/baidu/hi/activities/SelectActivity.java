/*
 * Base for selection screens that pass their result to an optional SelectCallback. onSelectFinish
 * forwards the activities and selected items to the callback when one is set, and does nothing
 * otherwise.
 */
package com.baidu.hi.activities;

import android.app.Activity;

import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.ui.swipe.SwipeBackActivity;

import java.util.List;
import java.util.Map;

public abstract class SelectActivity extends SwipeBackActivity {
    private SelectCallback selectCallback;

    SelectCallback getSelectCallback() {
        return selectCallback;
    }

    public void setSelectCallback(SelectCallback callback) {
        selectCallback = callback;
    }

    void onSelectFinish(Activity[] finishAvy, Map<Integer, List<Long>> selectItems) {
        if (getSelectCallback() != null) {
            getSelectCallback().onSelectFinish(finishAvy, selectItems);
        }
    }
}
