/*
 * Operations a chat fragment exposes so other chat code can drive its input, list and scrolling
 * and can read who the chat is with. ChatHead casts its fragment to this type and passes the
 * launch arguments through setBundle. HeadsAdapter reads the group, public account or friend from
 * it to draw avatars.
 */
package com.baidu.hi.common.chat.target;

import android.os.Bundle;

import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.receipt.MsgLocationInfo;
import com.baidu.hi.widget.ChatListView;

import java.util.List;

/**
 * ChatFragment内需要实现的方法
 *
 */
public interface ChatFragmentCallback {
    void setInputEnabled(boolean enabled);

    void setVoiceModeEnabled(boolean enabled);

    void scrollToLocation(int id, MsgLocationInfo msgLocationInfo);

    void showMessage(ChatMessage2 info);

    void setDraftText(String draftText);

    void refreshList();

    ChatListView getChatListView();

    void hideLoading();

    void scrollToBottom();

    void loadHistory();

    void restoreInputState();

    void dismissPanels();

    boolean isLoadingMore();

    boolean isEditing();

    void finishSelection();

    void startRecording();

    int getChaterState(boolean callByUI);

    /**
     * HeadsAdapter calls these chat-partner getters with callByUI set to false while binding
     * avatars; what the flag changes is up to the implementing fragment.
     */
    Contact getFriend(boolean callByUI);

    Group getGroup(boolean callByUI);

    AgentInfo getPublicAccount(boolean callByUI);

    Topic getTopic(boolean callByUI);

    void prependMessages(List<ChatMessage2> messages);

    void appendMessages(List<ChatMessage2> messages);

    void insertItemIntoEnd(ChatMessage2 messageInfo);

    boolean isStrangeFriend(boolean callByUI);

    void notifyDataSetChanged();

    /**
     * ChatHead calls this from its constructors with the chat type and id, plus unread, search and
     * position extras in the longer form.
     */
    void setBundle(Bundle bundle);

    void setStrangeFriendVisible(int visibility);

    //更改组件内部消息状态
    void updateMessageStatus(ChatMessage2 messageInfo);

    void uploadImageProgress(int localid, String path);

    void uploadImageThumbnail(String path, String url);

}
