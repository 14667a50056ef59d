/*
 * Shows the reply UI for one chat message through the list view's UI controller.
 */
package com.baidu.hi.common.chat.action;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.widget.ChatListView;

public class ReplyClickListener implements ClickAction {
    private final ChatListView chatListView;
    private final ChatMessage2 chatInformation;

    public ReplyClickListener(ChatListView chatListView, ChatMessage2 chatInformation) {
        this.chatListView = chatListView;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        // Both the list view and its controller may be absent; in that case the click does
        // nothing.
        if (chatListView != null && chatListView.getUiController() != null) {
            chatListView.getUiController().showReplyMessage(chatInformation);
        }
    }
}
