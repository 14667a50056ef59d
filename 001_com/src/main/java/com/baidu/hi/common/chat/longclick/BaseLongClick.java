/*
 * Shared base for the chat long-press listeners: it keeps the context, the chat row and that row's
 * message, which is read once in the constructor, for the subclasses' onLongClick.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View.OnLongClickListener;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;

/**
 * 聊天项长按监听的基类
 */
abstract class BaseLongClick implements OnLongClickListener {
    final Context context;
    final ChatItem chatListItem;
    final ChatMessage2 chatInformation;

    BaseLongClick(Context context, ChatItem chatListItem) {
        this.context = context;
        this.chatListItem = chatListItem;
        this.chatInformation = chatListItem.getChatInformation();
    }
}
