/*
 * Saves one chat message to notes when clicked, by wrapping the message given at construction in a
 * one-element list for NotesLogic's collectChatMessages. The context is passed along unchanged.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.notes.logic.NotesLogic;

import java.util.Arrays;

public class AddToNotesClickListener implements ClickAction {
    private final Context context;
    private final ChatMessage2 chatInformation;

    public AddToNotesClickListener(Context context, ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        NotesLogic.getInstance().collectChatMessages(context, Arrays.asList(chatInformation));
    }
}
