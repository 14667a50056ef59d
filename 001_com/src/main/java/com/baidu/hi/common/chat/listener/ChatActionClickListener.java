/*
 * Click listener that, on every click, hands the cached message to MessageLogic's
 * resendReceiptReadAck, with no dialog and no check of the message's state first.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.logic.MessageLogic;

/**
 * 点击后交给MessageLogic处理的监听器
 */
class ChatActionClickListener extends BaseChatClickListener {
    ChatActionClickListener(final Context context, final ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(final View view) {
        MessageLogic.getInstance().resendReceiptReadAck(chatInformation);
    }
}
