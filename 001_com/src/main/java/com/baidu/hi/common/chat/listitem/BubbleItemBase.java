/*
 * Base for chat items drawn in a bubble: subclasses assign bubbleLayout when inflating, and that
 * one layout then serves as both background and header view, with no footer view.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.hi.widget.ChatListView;

/**
 * chat item with bubble layout.
 */
abstract class BubbleItemBase extends ChatItemBase {
    LinearLayout bubbleLayout;

    BubbleItemBase(Context context, int index, ChatListView listView) {
        super(context, index, listView);
    }

    @Override
    public View getBackgroundView() {
        return bubbleLayout;
    }

    @Override
    public View getHeaderView() {
        return bubbleLayout;
    }

    @Override
    public View getFooterView() {
        return null;
    }
}
