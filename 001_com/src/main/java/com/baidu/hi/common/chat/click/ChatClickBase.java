/*
 * Holds the context, the clicked chat item and that item's chat message for the click handlers;
 * the message is read from the item once, in the constructor, so listItem must be non-null.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;

abstract class ChatClickBase implements ListItemAction {
    /**
     * 关联的item
     */
    final ChatItem listItem;
    /***
     * 关联的chat信息
     */
    final ChatMessage2 chatInformation;
    final Context context;

    ChatClickBase(Context context, ChatItem listItem) {
        this.context = context;
        this.listItem = listItem;
        chatInformation = listItem.getChatInformation();
    }
}
