/*
 * MsgLoaderImpl calls these on the main thread. A first load calls markFirstLoad, then
 * appendMessages, then onChatReady with the unread count; later pages call only appendMessages.
 * The other methods carry single-message changes and upload progress.
 */
package com.baidu.hi.common.chatdata;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.receipt.MsgLocationInfo;
import com.baidu.hi.widget.ChatListView;

import java.util.List;

/**
 * What a chat screen gives its MsgLoader: the list the messages go into, and the calls that tell
 * it a load has finished or a message changed.
 */
public interface ChatDataCallback {

    /**
     * MsgLoaderImpl checks the result for null before each use, so this may return null when no
     * list exists.
     */
    ChatListView getChatListView();

    /**
     * The first load of a chat is done: lastReadMsgSbmi unread messages lie after the last read one.
     */
    void onChatReady(int lastReadMsgSbmi, MsgLocationInfo msgLocationInfo);

    void markFirstLoad();

    void resetUnreadState();

    void notifyDataSetChanged();

    void addChatItem(ChatMessage2 chatInfo);

    void onMessagesReceived(List<ChatMessage2> chatInformationList);

    void appendMessages(List<ChatMessage2> chatInformationList);

    void insertItemIntoEnd(ChatMessage2 chatInformation);

    void updateMessageStatus(ChatMessage2 chatInformation);

    void uploadImageProgress(int progress, String tag);

    void uploadImageThumbnail(String tmpHiId, String hiId);
}
