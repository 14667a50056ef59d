/*
 * Cancels a message that is still being sent: on click it stops any running transfer for that
 * message and then recalls it through MessageLogic.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.TransactionManager;

public class CancelSendClickListener implements ClickAction {
    private final Context context;
    private final ChatMessage2 chatInformation;

    public CancelSendClickListener(Context context, ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        LogUtil.i("RecallLongListener", "initFShareListener::撤回PROCESSING");
        //取消(撤回)当前正在发送的消息，则相关消息从上传队列移除
        TransactionCluster videoTask = TransactionManager.getInstance().getRunningTask(chatInformation.getMsgId(),
                chatInformation.getChatType());
        // The running transfer is looked up by message id and chat type; when none is found, the
        // recall still goes ahead.
        if (videoTask != null) {
            videoTask.cancel();
        }
        MessageLogic.getInstance().recall(chatInformation, context);
    }
}
