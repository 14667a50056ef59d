/*
 * Click action for a shared-file message that hands the message's FShareFile, read once at
 * construction, to FShareLogic's pauseFile.
 */
package com.baidu.hi.common.chat.action;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;

public class FileRetryClickListener implements ClickAction {
    private final FShareFile fShareFile;
    private final ChatMessage2 chatInformation;

    public FileRetryClickListener(ChatMessage2 chatInformation) {
        fShareFile = chatInformation.getFShareFile();
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        // A message without an FShareFile makes the click do nothing.
        if (fShareFile != null) {
            FShareLogic.getInstance().pauseFile(fShareFile, chatInformation);
        }
    }
}
