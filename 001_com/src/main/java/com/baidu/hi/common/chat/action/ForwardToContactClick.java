/*
 * Forwards one chat message through MessageManager and flags it as a single file when it is a file
 * or an image. It differs from ForwardToChatClick only in the fourth forwardMessages argument,
 * which is false here. The context must be a SelectActivity because it is cast before the call.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class ForwardToContactClick implements ClickAction {
    private final Context context;
    private final ChatMessage2 chatInformation;

    public ForwardToContactClick(final Context context, final ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        List<ChatMessage2> selects = new ArrayList<ChatMessage2>();
        selects.add(chatInformation);
        boolean isSingleFile = false;
        if (chatInformation.isFile() || chatInformation.isImage()) {
            isSingleFile = true;
        }
        MessageManager.getInstance().forwardMessages((SelectActivity) context,
                selects, true, false, isSingleFile);
    }
}
