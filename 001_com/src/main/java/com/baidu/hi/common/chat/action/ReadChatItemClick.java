/*
 * Marks a chat item as read, then starts batch selection with its message through MessageLogic.
 * The message is read from the item once, in the constructor.
 */
package com.baidu.hi.common.chat.action;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.MessageLogic;

/**
 * 长按列表后点击阅读
 */
public class ReadChatItemClick implements ClickAction {
    private final ChatItem chatItem;
    private final ChatMessage2 chatInformation;

    public ReadChatItemClick(final ChatItem item) {
        chatItem = item;
        chatInformation = chatItem.getChatInformation();
    }

    @Override
    public void onClick() {
        if (chatItem != null) {
            chatItem.markAsRead();
            MessageLogic.getInstance().startBatchSelect(chatInformation);
        }
    }
}
