/*
 * Opens the voice-to-text detail for a message through VoiceAsrConverter, but only when the
 * message can show voice text. The message's position in the list adapter decides whether the
 * converter checks frequency.
 */
package com.baidu.hi.common.chat.action;

import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.VoiceAsrConverter;
import com.baidu.hi.widget.ChatListView;

public class ResendMessageClick implements ClickAction {

    private final ChatMessage2 chatInformation;
    private final ChatListAdapter listAdapter;
    private final int position;

    public ResendMessageClick(final ChatMessage2 chatInformation, final ChatListView chatListView, final int position) {
        this.chatInformation = chatInformation;
        this.listAdapter = chatListView.getListAdapter();
        this.position = position;
    }


    @Override
    public void onClick() {
        if (chatInformation.canShowVoiceText()) {
            boolean needCheckFrequency = true;
            // Frequency is checked only for the newest message: the last index, or the second-last
            // when the last entry is a tip item. For example, with 10 messages position 9 checks,
            // position 8 checks only if message 9 is a tip, and lower positions never check.
            if (position == listAdapter.getMessages().size() -1) {
                needCheckFrequency = true;
            } else {
                ChatMessage2 lastChatInfo = listAdapter.getMessages().get(listAdapter.getMessages().size() -1);
                if (lastChatInfo != null && lastChatInfo.isTipItem()
                        && position == listAdapter.getMessages().size() -2) {
                    needCheckFrequency = true;
                } else {
                    needCheckFrequency = false;
                }
            }
            VoiceAsrConverter.getInstance().openTextDetail(chatInformation, false, needCheckFrequency);
        }
    }
}
