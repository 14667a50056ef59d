/*
 * Sends a single chat message to an e-app. onClick wraps the message in a one-element list and
 * hands it, with the target e-app entity, to EappLogic's dialog-based send. ChatItemActionBuilder
 * builds this action for ids above 50.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.entity.ChatMessage2;

import java.util.ArrayList;
import java.util.List;

public class EappForwardClick implements ClickAction {
    private final ChatMessage2 chatInformation;
    private final EappEntity eappEntity;
    private final Context context;

    public EappForwardClick(final Context context,
                            final ChatMessage2 chatInformation,
                            final EappEntity eappEntity) {
        this.context = context;
        this.chatInformation = chatInformation;
        this.eappEntity = eappEntity;
    }

    @Override
    public void onClick() {
        List<ChatMessage2> selects = new ArrayList<ChatMessage2>();
        selects.add(chatInformation);
        EappLogic.getInstance().sendFilesWithDialog(context, selects, eappEntity);
    }
}
