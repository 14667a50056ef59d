/*
 * Declares what a chat screen exposes to the sender code: its list view, adapter, messages, time
 * bounds, unread count, context and handler, plus calls for tips, range changes, refreshes and
 * loading indicators.
 */
package com.baidu.hi.common.sender;

import android.content.Context;
import android.os.Handler;

import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.widget.ChatListView;

import java.util.List;

/**
 * 接口--》填充ui
 */
public interface ChatView {
    void showTip(String msg);

    void onRangeChanged(int position, long start, long end);

    ChatListView getChatListView();

    ChatListAdapter getAdapter();

    List<ChatMessage2> getMessages();

    void refreshList();

    long getFirstTime();

    long getLastTime();

    void showLoading();
    void hideLoading();

    Context getContext();

    Handler getHandler();

    int getUnreadCount();

}
