/*
 * Carries into the stored conversation and the chat list a history deletion made away from the
 * chat screen. The lazily created singleton looks the conversation up by id and type, blanks its
 * last message and unread count, and writes it back. It then posts the reload event whether or not
 * a conversation was found.
 */
package com.baidu.hi.logic;

import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.utils.UIEvent;

/**
 * Passes on to the chat list what a screen did to a chat's history outside the chat screen.
 */
public class ChatHistoryNotifier {

    private static volatile ChatHistoryNotifier instance;

    public static ChatHistoryNotifier getInstance() {
        if (instance == null) {
            synchronized (ChatHistoryNotifier.class) {
                if (instance == null) {
                    instance = new ChatHistoryNotifier();
                }
            }
        }
        return instance;
    }

    private ChatHistoryNotifier() {
    }

    /**
     * A chat's messages were deleted: its conversation keeps its place in the list but shows no
     * last message and no unread count, and the chat list reloads (UI event 53).
     */
    public void onConversationCleared(long chatId, int chatType) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        Conversation conversation = db.findConversation(chatId, chatType);
        if (conversation != null) {
            // The cleared last message is written as an empty string, not null, and the unread
            // count is set to zero, before the row is saved.
            conversation.setMsgBody("");
            conversation.setUnreadCount(0);
            db.saveConversation(new ChatSessionCVBuilder(conversation).withMsgBody().withUnreadCount());
        }
        // This runs even when no stored conversation matched, so the list reloads either way.
        UIEvent.getInstance().sendEvent(53);
    }
}
