/*
 * Reads one chat's name from the recent-chat table through ConversationDBUtil and wraps it as a
 * ChatGroup; queryGroups is a second name for the same lookup. The instance is a lazily created
 * singleton with no state of its own.
 */
package com.baidu.hi.logic;

import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.entity.ChatGroup;
import com.baidu.hi.entity.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Chats as the recent-chat table (conversation) keeps them: used to name a group or topic that
 * the group and topic managers don't hold.
 */
public class ContactLogic2 {

    private static volatile ContactLogic2 instance;

    public static ContactLogic2 getInstance() {
        if (instance == null) {
            synchronized (ContactLogic2.class) {
                if (instance == null) {
                    instance = new ContactLogic2();
                }
            }
        }
        return instance;
    }

    private ContactLogic2() {
    }

    /**
     * The stored chats of the given id and chat type (at most one); empty when none is stored or
     * no user is signed in.
     */
    public List<ChatGroup> queryChatGroups(long id, int type) {
        List<ChatGroup> list = new ArrayList<>();
        ConversationDBUtil dbUtil = ConversationDBUtil.getInstance();
        // A null ConversationDBUtil yields the empty list, never null.
        if (dbUtil != null) {
            Conversation conversation = dbUtil.findConversation(id, type);
            if (conversation != null) {
                // The ChatGroup gets the caller's type and id back, with only the name taken from
                // the stored row.
                list.add(new ChatGroup(type, id, conversation.getGroupName()));
            }
        }
        return list;
    }

    public List<ChatGroup> queryGroups(long id, int type) {
        return queryChatGroups(id, type);
    }
}
