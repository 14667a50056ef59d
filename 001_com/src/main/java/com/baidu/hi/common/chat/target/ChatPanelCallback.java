/*
 * Operations of the chat input panel, such as showing or hiding input, setting draft or edit text,
 * replying, resending a failed message and registering the sensor, on top of the scroll callbacks
 * of CustomLinearLayout.ScrollListener.
 */
package com.baidu.hi.common.chat.target;

import com.baidu.hi.common.chat.viewstub.AudioModeStubCallback;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.widget.CustomLinearLayout;

public interface ChatPanelCallback extends CustomLinearLayout.ScrollListener {
    void onChatClick();

    void hideInput();

    void showInputPanel();

    void hideInputPanel();

    void showReplyMessage(final ChatMessage2 chatMessage);

    void setChatEditText(String text);

    void sendFailMessage(ChatMessage2 messageInfo);

    void initChatOperation();

    void findDraftFromDB();

    void displayDraftContent();

    AudioModeStubCallback getAudioModeStubCallback();

    //传感器相关
    void registerSensor();

    void unRegisterSensor();

    void onHeaderLongPressed(long chatId);

    void dismissVoiceInput();

    void configNaviBar(boolean isSearchMsg);

    /**
     * Compares a chat id and chat type with the panel's current chat.
     */
    boolean isCurrentChat(long imId, int chatType);
}
