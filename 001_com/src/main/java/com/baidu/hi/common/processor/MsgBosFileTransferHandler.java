/*
 * Runs one file send for a chat message, choosing the path from the file share's type code: code 1
 * forwards the file through FilePresenter, and any other code uploads it through FShareLogic.
 * setCallback must be called before execute, with the listener type that matches the same code,
 * because execute hands over whichever field was filled and the other field stays null.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.message.BosFileMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.fshare.FilePresenter.FileForwardHandler;

public class MsgBosFileTransferHandler extends TransferRequest {

    private FileForwardHandler bosFileCallback;

    private FShareProgressListener fileShareCallback;

    public MsgBosFileTransferHandler(final BaseMessage chatHolder) {
        super(chatHolder);
    }

    @Override
    public void setCallback(Object callback) {
        if (getChatHolder().getChatInformation().getFileShare().fileType.getCode() == 1) {
            // 判断是BOS文件
            bosFileCallback = (FileForwardHandler) callback;
        } else {
            fileShareCallback = (FShareProgressListener) callback;
        }
    }

    @Override
    public void execute() {
        ChatMessage2 chatInfo = getChatHolder().getChatInformation();
        FShareFile file = chatInfo.getFileShare();
        if (file.fileType.getCode() == 1) {
            BosFileMessage bosMessage = (BosFileMessage) getChatHolder();
            long fileSize = bosMessage.getFileSize();
            int fileType = bosMessage.getFromType();
            // The message's own size and type are kept unless both are non-positive, and only then
            // do both fall back to the file share's values. For example, size 0 with type 3 keeps
            // size 0.
            if (fileSize <= 0 && fileType <= 0) {
                fileSize = file.fileSize;
                fileType = file.fileType.getCode();
            }
            long toId = bosMessage.getReceiverId();
            int chatType = bosMessage.getChatType();
            FilePresenter.getInstance().forwardFile(file, fileType, chatType, fileSize, toId,
                                                    bosFileCallback, true);
        } else {
            FShareLogic.getInstance().uploadFile(chatInfo, fileShareCallback);
        }
    }

}
