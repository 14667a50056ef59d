/*
 * Deletes a chat message by passing it to the Chat activity's deleteMsgForSure. When the stored
 * context is not a Chat activity, the click does nothing.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.activities.Chat;
import com.baidu.hi.entity.ChatMessage2;

public class DeleteMessageClick implements ClickAction {

    private final ChatMessage2 chatInformation;
    private final Context context;

    public DeleteMessageClick(final Context context, final ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        if (context instanceof Chat) {
            ((Chat) context).deleteMsgForSure(chatInformation);
        }
    }
}
