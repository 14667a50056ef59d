/*
 * Opens a chat message's shared file through FShareLogic and passes the message along with the
 * file. The constructor reads the file from the message, so the message must be non-null; without
 * a file the click does nothing.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;

public class FileShareOpenClick implements ClickAction {

    private final FShareFile fShareFile;
    private final ChatMessage2 chatInformation;
    private final Context context;

    public FileShareOpenClick(final Context context, final ChatMessage2 chatInformation) {
        this.context = context;
        this.fShareFile = chatInformation.getFShareFile();
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        if (fShareFile != null) {
            FShareLogic.getInstance().openFile(context, fShareFile, chatInformation);
        }
    }
}
