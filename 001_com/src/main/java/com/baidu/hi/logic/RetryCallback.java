/*
 * Handles the final result of retried message sends. On failure it updates the message status and
 * may insert a system notice; on success it writes the server-assigned ids into the message's
 * store and marks the message sent. Only MessageRequestCommand results are processed; any other
 * command is logged and returns without calling the AppStateUtil completion hook. The chat type
 * picks the store: 2 uses GroupMessageDBUtil, 6 uses TopicMessageDBUtil, and every other type uses
 * MessageDao.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.MessageRequestCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.net2.RetryControl;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.LogUtil;

/**
 * 重发机制的结果后的处理
 */

class RetryCallback implements RetryControl.ResultListener {
    final MessageManager owner;

    RetryCallback(MessageManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(BaseCommand command, StausCode failureCode) {
        //消息发送失败
        if (!(command instanceof MessageRequestCommand)) {
            LogUtil.e("ChatLogic", "command is not a MsgRequestCommand");
            return;
        }
        ChatMessage2 chat = ((MessageRequestCommand) command).getChatInformation();
        // The status update comes before the blacklist check, so every failed message gets it
        // whatever the failure code.
        MessageManager.updateMessageStatus(chat);
        // 服务器返回被拉黑，需要作特殊处理
        if (failureCode == StausCode.BLACKED_BY_FRIEND) {
            int type = chat.getChatType();
            // Group (2) and topic (6) chats are excluded, so the system message with arguments 18
            // and 0L goes only to other chat types, addressed to the chat's target id.
            if (type != 2 && type != 6) {
                long friendID = chat.getTargetId();
                MessageManager.getInstance().sendSystemMessage(friendID, type,
                        18, 0L);
            }
        }
        AppStateUtil.onFailureDone();
    }

    @Override
    public void onSuccess(BaseCommand command, StausCode transactionCode
            , long sBaseMsgId, long sMsgId2, int receiptUnreadCount) {
        if (!(command instanceof MessageRequestCommand)) {
            LogUtil.e("ChatLogic", "command is not a MsgRequestCommand");
            return;
        }
        // values is applied by updateById only when sBaseMsgId is positive. A negative
        // receiptUnreadCount leaves the receipt column out; for example, -1 writes only
        // msg_key_one.
        ContentValues values = new ContentValues();
        values.put("msg_key_one", sBaseMsgId);
        if (receiptUnreadCount >= 0) {
            values.put("receipt_unread_count", receiptUnreadCount);
        }
        ChatMessage2 chat = ((MessageRequestCommand) command).getChatInformation();
        // The in-memory message gets sMsgId2 before the store update, so it and the stored row
        // carry the same secondary id.
        chat.setMsgId2(sMsgId2);
        long msgDbId = chat.dbId;

        LogUtil.d("ChatLogic", "DEBUGRECALLMSG::send " + command.toString()
                + " successfull!" + " sMsgId2: " + sMsgId2
                + " sBaseMsgId: " + sBaseMsgId
                + " msgDbId: " + msgDbId);
        switch (chat.getChatType()) {
            case 2:
                GroupMessageDBUtil.getInstance().updateSMsgId2(msgDbId, sMsgId2);
                if (sBaseMsgId > 0) {
                    GroupMessageDBUtil.getInstance().updateById(msgDbId, values);
                }
                MessageManager.updateSentMessage(
                        chat.getChatType(), msgDbId, 1
                        , GroupMessageDBUtil.getInstance(), sBaseMsgId, sMsgId2);
                // Only group and topic successes clear an entry from the owner's pending
                // collections; the default branch removes nothing.
                owner.pendingGroupMessages.remove(Long.valueOf(msgDbId));
                break;
            case 6:
                TopicMessageDBUtil.getInstance().updateSecondaryMsgId(msgDbId, sMsgId2);
                if (sBaseMsgId > 0) {
                    TopicMessageDBUtil.getInstance().updateById(msgDbId, values);
                }
                MessageManager.updateSentMessage(chat.getChatType(),
                        msgDbId, 1, TopicMessageDBUtil.getInstance(), sBaseMsgId, sMsgId2);
                owner.pendingTopicMessages.remove(Long.valueOf(msgDbId));
                break;
            default:
                MessageDao.getInstance().updateSecondaryId(msgDbId, sMsgId2);
                if (sBaseMsgId > 0) {
                    MessageDao.getInstance().updateById(msgDbId, values);
                }
                MessageManager.updateSentMessage(chat.getChatType(), msgDbId, 1,
                        MessageDao.getInstance(), sBaseMsgId, sMsgId2);
                break;
        }
        AppStateUtil.onSuccessDone();
    }
}
