/*
 * A Runnable, one per shared file, meant to run alongside others that share one CountDownLatch. It
 * builds a pending BoothCard at progress 0 from the task's key and agent id, and wraps it in a
 * file-transfer message from the current user to the chat. It then saves the message and posts a
 * UI event with the saved row. The finally block counts the latch down even when building or
 * saving throws, so a thread waiting on the latch is released once every task has run.
 */
package com.baidu.hi.eapp.task;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.entity.TaskEntity;
import com.baidu.hi.entity.BoothCard;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;

import java.util.concurrent.CountDownLatch;

/**
 * Puts one file an enterprise app shares into the chat as a file card (message kind 52) waiting
 * for the app's upload; the card's progress is then polled by its task id. Counts the latch down
 * when done, whatever happens.
 */
public class ShareFileTask implements Runnable {
    private static final String TAG = "ShareFileTask";

    /**
     * Shared by all tasks of one share; each run counts it down exactly once.
     */
    private final CountDownLatch countDownLatch;
    private final long chatId;
    private final int chatType;
    private final FILE_TYPE fileType;
    private final String fileName;
    private final long fileSize;
    private final TaskEntity task;

    public ShareFileTask(CountDownLatch countDownLatch, long chatId, int chatType, FILE_TYPE fileType,
                         String fileName, long fileSize, TaskEntity task) {
        this.countDownLatch = countDownLatch;
        this.chatId = chatId;
        this.chatType = chatType;
        this.fileType = fileType;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            BoothCard card = new BoothCard();
            card.setTaskId(task.key);
            card.setAgentId(task.agentId);
            card.setFileName(fileName);
            card.setFileType(fileType);
            card.setFileSize(fileSize);
            card.setFileStatus(FILE_STATUS.PENDING);
            card.setProgress(0);
            card.setTargetId(chatId);
            card.setTargetType(chatType);

            long self = AccountManager.getInstance().getCurrentUid();
            MessageChat message;
            // Chat types 2 and 6 use createFileTransferMessage, and every other type uses the Alt
            // variant; the remaining arguments are the same for both.
            if (chatType == 2 || chatType == 6) {
                message = MessageChat.createFileTransferMessage(self, chatId, card, 5, chatType, 0, 52);
            } else {
                message = MessageChat.createFileTransferMessageAlt(self, chatId, card, 5, chatType, 0, 52);
            }
            long rowId = MessageManager.getInstance().saveChatMessage(message);
            LogUtil.D(TAG, "share file " + fileName + " task " + task.key + " row " + rowId);
            // A row id of -1 posts no event, so the UI is told only about a saved message. The
            // long row id is narrowed to int for the event.
            if (rowId != -1) {
                UIEvent.getInstance().postArgsEvent(50, (int) rowId, chatType);
            }
        } finally {
            countDownLatch.countDown();
        }
    }
}
