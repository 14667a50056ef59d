/*
 * Sends a batch of messages in one transaction. Callers add messages with addTasks; execute then
 * persists each one, syncs the conversation, announces it to a listener or the UI, enqueues it in
 * MsgSenderQueue and either starts its file transfer or sends it. Offline-capable messages go
 * through security verification first, and onUploadResult handles a verification result by sending
 * the message now, waiting for a code, or marking it failed and removing it from the queue.
 */
package com.baidu.hi.common.sender;

import android.text.TextUtils;

import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.ConversationSyncLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * MultiMessageSender.
 */

public class MultiMessageSender extends MsgSenderTransaction {

    /**
     * 待处理消息
     */
    final List<BaseMessage> pendingTasks = new ArrayList<>();

    /**
     * Three outcomes: no response marks the message failed and removes it from the queue; a
     * response without a code only logs, leaving the message queued; a response with a code is
     * attached and the message is sent at once. Queue exceptions are printed and not rethrown.
     */
    @Override
    public void onUploadResult(BaseMessage message, VerifyResponse verifyResponse, int result) {
        ChatMessage2 chatInformation = message.getChatInformation();
        LogUtil.d(TAG, "receivedVerifyResponse: " + result + "|" + (chatInformation != null ? chatInformation.toString() : "null"));
        if (verifyResponse != null) {
            if (TextUtils.isEmpty(verifyResponse.vCode)) {
                LogUtil.w(TAG, "waiting for download verify code.");
            } else {
                LogUtil.d(TAG, "start send tmsg_request...");
                message.setVerifyResponse(verifyResponse);
                try {
                    MsgSenderQueue.getInstance().onMessageNow(message, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.e(TAG, "msg send fail and waiting for retry.");
            updateMsgStatusFailure(message, 0);
            try {
                MsgSenderQueue.getInstance().onMessageRemoved(message, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加任务
     *
     * @param tasks 待发送的消息
     */
    public void addTasks(List<BaseMessage> tasks) {
        // Null or empty input is ignored; tasks are appended in order, and execute processes them
        // in that order.
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        pendingTasks.addAll(tasks);
    }

    @Override
    void sendMessage(BaseMessage message) {
        // A cancelled transaction returns before markUploadStart, so the message is neither
        // verified nor handed to the queue.
        if (isCancelled()) {
            ChatMessage2 chatInfo = message.getChatInformation();
            LogUtil.i(TAG, "[warning]sendMessage cancelled. " + chatInfo.toString());
            return;
        }
        message.markUploadStart();
        ChatMessage2 chatInformation = message.getChatInformation();
        LogUtil.d(TAG, "3. sendMessage " + chatInformation.toString());
        // Offline-capable messages go through startSecurityVerify instead of straight to the
        // queue.
        if (message.isOfflineSupported()) {
            startSecurityVerify(message);
        } else {
            MsgSenderQueue.getInstance().onMessageNow(message, this);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private static final String TAG = "MultiMsgSenderTransaction";

    @Override
    protected int execute() {
        LogUtil.d(TAG, "====== WAITFINISH::\u542f\u52a8Multi\u6d88\u606f\u53d1\u9001\u6d41\u7a0b ======");
        int result;
        // A fresh latch with count 1 each run; it is counted down only after the loop has
        // processed every task.
        waitLatch = new CountDownLatch(1);
        for (BaseMessage task : pendingTasks) {
            task.markSendStart();
            LogUtil.d(TAG, "1. create and show message: " + task.toString());
            MessageChat message = task.buildMessage();
            if(null == message) {
                LogUtil.e(TAG, "create MessageChat obj fail.");
                continue;
            }
            // A return of -1 means the insert failed; the task is then skipped without
            // markSendEnd, as are tasks whose MessageChat or ChatInformation cannot be built.
            long msgId = insertNewMessage(message);
            if(msgId == -1) {
                LogUtil.e(TAG, "insert MessageChat to database fail. " + msgId);
                continue;
            }
            message.setMsgId(msgId);
            task.setMessageChat(message);
            ConversationSyncLogic.getInstance().processSendMessageSync(message);
            ChatMessage2 chatInformation = task.buildChatInformation(message, msgId);
            if(null == chatInformation) {
                LogUtil.e(TAG, "create ChatInformation obj fail.");
                continue;
            }

            LogUtil.d(TAG, "new message : " + chatInformation.getFollowUidText() + "|" + chatInformation.getBaseMessageKey()+"|"+chatInformation.getSummaryText()+"|"+chatInformation.getStatusText());

            task.setChatInformation(chatInformation);
            // A listener, when set, takes the place of the UI event 54 broadcast.
            if (listener != null) {
                listener.onSendStart(task);
            } else {
                UIEvent.getInstance().post(54, chatInformation);
            }
            // The task is enqueued before its file transfer or send begins.
            MsgSenderQueue.getInstance().enqueue(task); //待发送
            if (task.isNeedWaitingFileTransfer()) {
                startFileTransfer(task); //需等待文件上传
            } else {
                this.sendMessage(task); //其它消息直接发送
            }
            task.markSendEnd();
        }
        // The result is 200 even when some tasks were skipped.
        result = 200;
        waitLatch.countDown();
        LogUtil.d(TAG, "====== WAITFINISH::\u7ed3\u675fMulti\u6d88\u606f\u53d1\u9001\u6d41\u7a0b ======");
        return result;
    }

    /**
     * False if any task is null or has a non-positive receiver id or chat type; an empty task list
     * passes.
     */
    @Override
    protected boolean checkParameters() {
        for (BaseMessage task : pendingTasks) {
            if (task != null && task.getReceiverId() > 0 && task.getChatType() > 0) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Only logs; pending tasks are not cleared.
     */
    @Override
    public void release() {
        LogUtil.d(TAG, "terminateWorkFlow");
    }

    @Override
    public String toString() {
        return TAG + " {"
            + "size=" + pendingTasks.size()
            + "} "
            + super.toString();
    }
}
