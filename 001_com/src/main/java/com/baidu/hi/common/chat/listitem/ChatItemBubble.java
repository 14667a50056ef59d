/*
 * Base for bubble message items: contentLayout serves as both header and background view, while
 * footer and action views are null, so these items have neither.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.hi.widget.ChatListView;

/**
 * 气泡消息项基类
 */
public abstract class ChatItemBubble extends ChatItemCommon {

    /**
     * Package-private and not assigned here; both getters return null until something in the
     * package sets it.
     */
    LinearLayout contentLayout;

    ChatItemBubble(Context context, int layoutId, ChatListView listView) {
        super(context, layoutId, listView);
    }

    @Override
    public View getHeaderView() {
        return contentLayout;
    }

    @Override
    public View getBackgroundView() {
        return contentLayout;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public View getActionView() {
        return null;
    }
}
