/*
 * Base for the chat click listeners: keeps the Context and ChatItem and caches the item's
 * ChatMessage2 once, so subclasses read the message from a field instead of asking the item again.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;

/**
 * 所有ChatClickListener的基类
 */
abstract class BaseChatClickListener implements View.OnClickListener {

    final ChatMessage2 chatInformation;
    final Context context;
    final ChatItem listItem;

    BaseChatClickListener(final Context context, final ChatItem listItem) {
        this.context = context;
        this.listItem = listItem;
        this.chatInformation = listItem.getChatInformation();
    }

}
