/*
 * Handles a long press on a chat item by reporting the message as copied to the item callbacks,
 * but only for chat types 2 and 6.
 */
package com.baidu.hi.common.chat.listener2;

import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItemCallbacks;
import com.baidu.hi.entity.ChatMessage2;

public class ChatItemLongClickListener implements View.OnLongClickListener {
    private final ChatMessage2 chatInformation;
    private final ChatItemCallbacks itemListener;

    /**
     * @param chatInformation 消息体
     * @param itemListener  回调
     */
    public ChatItemLongClickListener(final ChatMessage2 chatInformation, final ChatItemCallbacks itemListener) {
        this.chatInformation = chatInformation;
        this.itemListener = itemListener;
    }

    @Override
    public boolean onLongClick(final View view) {
        // Every path returns true, so the long press is always consumed, even for a null message
        // or a zero system id.
        if (chatInformation == null) {
            return true;
        }

        final long systemId = chatInformation.getSystemId();
        if (systemId == 0) {
            return true;
        }

        switch (chatInformation.getChatType()) {
            case 2:
            case 6:
                // With a null callback nothing is reported.
                if (itemListener != null) {
                    itemListener.onMessageCopied(chatInformation);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
