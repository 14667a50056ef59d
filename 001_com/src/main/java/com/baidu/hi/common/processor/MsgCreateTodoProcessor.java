/*
 * Creates a to-do task for a chat message and reports the outcome to a TransferListener as
 * progress updates. The constructor registers this object as the request's TaskCallback.
 * doInBackground runs the request, and the task service later calls onSuccess or onFailure.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.task.TaskCallback;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.LogUtil;

public class MsgCreateTodoProcessor extends AbstractTransferTask implements
        TaskCallback {

    private final TransferListener callback;
    private final TransferRequest sender;

    public MsgCreateTodoProcessor(final TransferRequest sender, final TransferListener callback) {
        this.sender = sender;
        this.sender.setCallback(this);
        this.callback = callback;
        setRetryPolicy(new TransferRetryPolicy());
    }

    @Override
    public void onSuccess(OATask task) {
        LogUtil.d("MsgCreateTodoProcessor", "MsgSender::onSuccess: " + task.toString());
        BaseMessage holder = sender.getChatHolder();
        ChatMessage2 chatInfo = holder.getChatInformation();
        // On success the message body becomes the task's XML and the task is attached, and only
        // then does the listener get progress value 1.
        chatInfo.setMsgBody(task.toXmlMessage());
        chatInfo.setTask(task);
        if (callback != null) {
            callback.onProgressUpdate(holder, 1);
        }
    }

    @Override
    public String getFileKey() {
        return "MsgCreateTodoProcessor";
    }

    @Override
    protected Object doInBackground() {
        return createTransaction();
    }

    @Override
    public void onFailure(String error) {
        LogUtil.e("MsgCreateTodoProcessor", "MsgSender::onFailure: " + error);
        BaseMessage holder = sender.getChatHolder();
        // Failure sets sent status 6 on the chat record and passes the same value 6 to the
        // listener.
        holder.getChatInformation().setSentStatus(6);
        if (callback != null) {
            callback.onProgressUpdate(holder, 6);
        }
    }

    protected TransferResult createTransaction() {
        sender.execute();
        return null;
    }

}
