/*
 * Base for list items whose initListener binds a click listener to the header view and a
 * long-click binder to the background view. All four view getters return null here, so nothing is
 * bound unless a subclass overrides them.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.click.ClickListenerBinder;
import com.baidu.hi.common.chat.longclick.LongClickBinder;
import com.baidu.hi.widget.ChatListView;

/**
 * 消息列表项基类
 */
public abstract class ChatListItem extends ChatItem {

    ChatListItem(Context context, int layoutId, ChatListView listView) {
        super(context, layoutId, listView);
    }

    @Override
    public void initListener() {
        // Each view is checked for null on its own, so an item may have only a click target, only
        // a long-click target, or neither.
        View headerView = getHeaderView();
        View backgroundView = getBackgroundView();

        // bind onClick
        if (headerView != null) {
            new ClickListenerBinder(this.context, this).attachClickListener(headerView);
        }

        // bind onLongClick
        if (backgroundView != null) {
            new LongClickBinder(this.context, this, backgroundView).bindListener();
        }
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected View getBackgroundView() {
        return null;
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
