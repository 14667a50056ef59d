/*
 * A pull-refresh list whose only change from its parent is the footer type it fixes.
 */
package com.baidu.hi.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.hi.widget.PullRefreshListViewFooter;

/**
 * The system messages list: a list whose footer, pulled up, loads the next page of messages.
 */
public class SysMessageListView extends PullRefreshListViewFooter {

    /**
     * Only the attribute constructor exists, so this view is meant to be inflated from a layout.
     */
    public SysMessageListView(Context context, AttributeSet attrs) {
        // Footer type 5: the pull-up footer that loads more.
        super(context, attrs, 5);
    }
}
