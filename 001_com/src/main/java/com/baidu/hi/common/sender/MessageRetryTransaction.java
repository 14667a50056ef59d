/*
 * Resends a message whose earlier send failed, reusing its stored record instead of creating a new
 * one. execute loads the record by chat type and local id, merges the current message into it,
 * writes it back, syncs the conversation list and rebuilds the in-memory chat information. It then
 * notifies the UI callback and starts either a file transfer or a plain send. Each failing step
 * returns its own status code instead of throwing.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.ConversationSyncLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.concurrent.CountDownLatch;

/**
 * description: Retry the failed message.
 */
public class MessageRetryTransaction extends MsgSenderTransaction {

    private static final String TAG = "MsgRetrySenderTransaction";

    MessageRetryTransaction() {
        super();
    }

    /**
     * Writes the merged record to the store chosen by its message type: 2 goes to the group store,
     * 6 to the topic store, and everything else to MessageDao. The store's boolean is returned
     * unchanged.
     */
    private boolean updateMessageChat(final MessageChat chatMessage, final long messageId) {
        LogUtil.d(TAG, "updateMessageChat: " + messageId + "|" + chatMessage.toString());
        boolean result = false;
        switch (chatMessage.getMsgType()) {
            case 2: {
                result = GroupMessageDBUtil.getInstance().updateMessage(chatMessage, messageId);
                break;
            }
            case 6: {
                result = TopicMessageDBUtil.getInstance().updateMessage(chatMessage, messageId);
                break;
            }
            default: {
                result = MessageDao.getInstance().updateMessage(chatMessage, messageId);
                break;
            }
        }
        return result;
    }

    /**
     * Reads from the store chosen by msgType, using the same mapping of 2, 6 and everything else
     * as updateMessageChat. The cast of a null lookup gives null, which execute treats as a
     * missing record.
     */
    private MessageChat getMessageById(final int msgType, final long messageId) {
        LogUtil.d(TAG, "getMessageChatById: " + msgType + "|" + messageId);
        MessageChat result = null;
        switch (msgType) {
            case 2: {
                result = (MessageChat) GroupMessageDBUtil.getInstance().get(messageId);
                break;
            }
            case 6: {
                result = (MessageChat) TopicMessageDBUtil.getInstance().get(messageId);
                break;
            }
            default: {
                result = (MessageChat) MessageDao.getInstance().get(messageId);
                break;
            }
        }
        return result;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected int execute() {
        LogUtil.d(TAG, "====== 启动Failure消息发送流程 ======");
        // A new latch is made on each run because a CountDownLatch cannot be reset once it reaches
        // zero.
        waitLatch = new CountDownLatch(1);

        getChatMessage().markSendStart();
        final BaseMessage baseMsg = getChatMessage();

        final ChatMessage2 chatInformation = baseMsg.getChatInformation();
        if (chatInformation == null) {
            LogUtil.e(TAG, "fail message obj missing.");
            return 105;
        }

        final int msgType = chatInformation.getChatType();
        final long id = chatInformation.getLocalId();

        final MessageChat messageChat = getMessageById(msgType, id);
        if (messageChat == null) {
            LogUtil.e(TAG, "fail message not found in DB.");
            return 106;
        }

        // The record is merged and stored before the chat information is rebuilt from it under the
        // same local id, so the rebuilt object matches what the store now holds.
        final MessageChat updated = baseMsg.fillMessageInfo(chatInformation, messageChat);
        if (!updateMessageChat(updated, id)) {
            LogUtil.e(TAG, "fail message update failure.");
            return 107;
        }
        baseMsg.setMessageChat(updated);

        // update conversation list
        ConversationSyncLogic.getInstance().processSendMessageSync(updated);

        final ChatMessage2 recreate = baseMsg.buildChatInformation(updated, id);
        if (recreate == null) {
            LogUtil.e(TAG, "re-create ChatInformation obj fail.");
            return 103;
        }
        baseMsg.setChatInformation(recreate);

        // show message in UI
        if (listener != null) {
            listener.onSendStart(baseMsg);
        } else {
            LogUtil.e(TAG, "UI callback missing.");
        }

        // Messages that need a file upload go through startFileTransfer; all others are sent
        // directly.
        if (baseMsg.isNeedWaitingFileTransfer()) {
            startFileTransfer(baseMsg);
        } else {
            sendMessage(baseMsg);
        }

        getChatMessage().markSendEnd();
        waitLatch.countDown();
        return 200;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("MsgRetrySenderTransaction {");
        builder.append(getChatMessage().toString());
        builder.append("} ");
        return builder.toString();
    }
}
