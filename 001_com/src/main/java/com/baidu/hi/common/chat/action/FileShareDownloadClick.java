/*
 * Starts downloading a chat message's shared file through FShareLogic and passes the message along
 * with the file. The constructor reads the file from info, so info must be non-null; without a
 * file the click does nothing.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;

public class FileShareDownloadClick implements ClickAction {

    private final FShareFile fShareFile;
    private final ChatMessage2 chatInformation;
    private final Context context;

    public FileShareDownloadClick(final Context context, final ChatMessage2 info) {
        this.context = context;
        this.fShareFile = info.getFShareFile();
        this.chatInformation = info;
    }

    @Override
    public void onClick() {
        if (fShareFile != null) {
            FShareLogic.getInstance().downloadFileWithChat(context, fShareFile, chatInformation);
        }
    }
}
