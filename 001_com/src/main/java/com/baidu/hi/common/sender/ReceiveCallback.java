/*
 * Receives what MessageReceiver routes: received and sent lists for the current chat, an
 * other-chat notice built from the first message, and deletions for the current chat.
 * MessageReceiver never passes an empty list.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.entity.ChatMessage2;

import java.util.List;

public interface ReceiveCallback {

    void showAndReceiveChatInformationList(List<ChatMessage2> list);

    void showAndReceiveOtherChatInformationList(final boolean isGroupHasNoticeInforAuth,
                                                final List<ChatMessage2> list,
                                                final int msgType,
                                                final long chatID);

    void showAndSendChatInformationList(List<ChatMessage2> list);

    void showAndReceiveNeedDeleteMsg(List<ChatMessage2> list);
}
