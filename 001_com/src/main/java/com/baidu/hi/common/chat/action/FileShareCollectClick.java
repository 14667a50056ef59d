/*
 * Collects a chat message that carries a shared file into notes through NotesLogic, as a
 * one-element list. The constructor reads the file from info, so info must be non-null; without a
 * shared file the click does nothing.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.notes.logic.NotesLogic;

import java.util.Arrays;

public class FileShareCollectClick implements ClickAction {

    private final FShareFile fShareFile;
    private final ChatMessage2 chatInformation;
    private final Context context;

    public FileShareCollectClick(final Context context, final ChatMessage2 info) {
        this.context = context;
        this.fShareFile = info.getFShareFile();
        this.chatInformation = info;
    }

    @Override
    public void onClick() {
        if (this.fShareFile != null) {
            NotesLogic.getInstance().collectChatMessages(context, Arrays.asList(chatInformation));
        }
    }
}
