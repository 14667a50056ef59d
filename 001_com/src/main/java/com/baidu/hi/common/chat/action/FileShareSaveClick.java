/*
 * Saves a chat message's shared file through FShareLogic. The context argument is neither stored
 * nor used. The file is read at construction, and a null file makes the click do nothing.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;

public class FileShareSaveClick implements ClickAction {

    private final FShareFile fShareFile;
    private final ChatMessage2 chatInformation;

    public FileShareSaveClick(final Context context, final ChatMessage2 chatInformation) {
        this.chatInformation = chatInformation;
        this.fShareFile = chatInformation.getFShareFile();
    }

    @Override
    public void onClick() {
        if (fShareFile != null) {
            FShareLogic.getInstance().saveFile(fShareFile, chatInformation);
        }
    }
}
