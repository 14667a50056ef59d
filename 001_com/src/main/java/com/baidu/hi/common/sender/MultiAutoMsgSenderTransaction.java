/*
 * Sends a batch of messages held in the inherited pendingTasks list. execute() works in two
 * passes: first it marks each message started and enqueues it in MsgSenderQueue, then it
 * dispatches each one through a file transfer or a direct send. It returns 200 on completion.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.utils.LogUtil;

/**
 * Auto分享时的发送流程
 */

public class MultiAutoMsgSenderTransaction extends MultiMessageSender {

    private static final String TAG = "MultiAutoMsgSenderTransaction";

    @Override
    protected int execute() {
        LogUtil.i(TAG, "====== 启动Multi Auto消息发送流程 ======");

        for (BaseMessage child : pendingTasks) {
            child.markSendStart();
            MsgSenderQueue.getInstance().enqueue(child);
        }

        // Every message is queued before the first one is dispatched, so the whole batch is in
        // MsgSenderQueue before any send begins.
        for (BaseMessage child : pendingTasks) {
            boolean isFileTransfer = child.isNeedWaitingFileTransfer();
            if (isFileTransfer) {
                startFileTransfer(child);
            } else {
                sendMessage(child);
            }
            child.markSendEnd();
        }
        return 200;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Example: with 3 pending messages the result starts with "MultiAutoMsgSenderTransaction
        // {size=3} ", followed by the superclass text.
        builder.append(TAG).append(" {size=").append(pendingTasks.size())
                .append("} ").append(super.toString());
        return builder.toString();
    }

}
