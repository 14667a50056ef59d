/*
 * Runs the send flow for one message, which must be a TextMessageBuilder: between markSendStart
 * and markSendEnd it either sends an offline-capable message that already has a verify response
 * through a MessageSendRequest handled by MessageSendProcessor, or falls back to sendMessage.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.message.TextMessageBuilder;
import com.baidu.hi.utils.LogUtil;

/**
 * FileMessageSender.
 */

public class FileMessageSender extends MsgSenderTransaction {

    @Override
    protected int execute() {
        LogUtil.d("TempMsgSenderTransaction", "=== \u542f\u52a8T\u6d88\u606f\u53d1\u9001\u6d41\u7a0b ===");
        getChatMessage().markSendStart();
        int result;
        TextMessageBuilder builder = (TextMessageBuilder) getChatMessage();
        long senderId = builder.getSenderId();
        boolean supportOffline = builder.isOfflineSupported();
        VerifyResponse verifyResponse = builder.getVerifyResponse();
        // Both conditions are needed for the request path; a missing verify response takes the
        // sendMessage branch.
        if (supportOffline && verifyResponse != null) {
            LogUtil.d("TempMsgSenderTransaction", "make tmsg_request command with verify code.");
            MessageSendRequest request = new MessageSendRequest(senderId, builder, verifyResponse);
            MessageSendProcessor responseHolder = new MessageSendProcessor(request, this);
            responseHolder.execute();
        } else {
            sendMessage(builder);
        }
        // The result is 200 on either branch, whatever the send outcome.
        result = 200;
        getChatMessage().markSendEnd();
        return result;
    }
}
