/*
 * Receives retry results for verify commands and only records the outcome. Both results write one
 * debug line under the ChatLogic tag, and neither changes the message stores or the owner, unlike
 * RetryCallback.
 */
package com.baidu.hi.logic;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.net2.RetryControl;
import com.baidu.hi.utils.LogUtil;

/**
 * 确认消息的处理逻辑
 *
 */
class VerifyCallback implements RetryControl.ResultListener {
    final MessageManager owner;

    VerifyCallback(MessageManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(BaseCommand command, StausCode failureCode) {
        LogUtil.d("ChatLogic", "send VerifyCommand failure!");
    }

    @Override
    public void onSuccess(BaseCommand command, StausCode transactionCode
            , long sBaseMsgId, long sMsgId2, int receiptUnreadCount) {
        LogUtil.d("ChatLogic", "send VerifyCommand successfully!");
    }
}
