/*
 * Adds a local system notice, taken from the system_msg_translate_setting string, to the chat of
 * the given message. The path depends on the chat type: the types the logs label as two-person or
 * service-account chats insert a message row and announce it, group chats go through GroupManager,
 * and discussion groups go through TopicLogic2. Every other type is skipped.
 */
package com.baidu.hi.logic;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.sender.MessageEvent;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.utils.LogUtil;

class TranslateLogic$4 implements Runnable {
    final TranslateLogic logic;
    final ChatMessage2 message;

    TranslateLogic$4(TranslateLogic translateLogic, ChatMessage2 chatMessage2) {
        this.logic = translateLogic;
        this.message = chatMessage2;
    }

    @Override
    public void run() {
        String message = HiApplication.context.getString(R.string.system_msg_translate_setting);
        long time;
        int chatType = this.message.getChatType();
        switch (chatType) {
            case 1:
            case 7:
                LogUtil.d("TranslateLogic", "双人会话或服务号会话: " + this.message.getChatId());
                // Builds the notice with the chat id and owner of the triggering message.
                MessageChat chat = MessageChat.create(this.message.getChatId(), this.message.getOwnerId(), message,
                        0, chatType, 22, 23);
                time = MessageDao.getInstance().insertEntity(chat);
                // insertEntity's result becomes the message id; only a positive value leads to the
                // event, so a result of 0 or less sends nothing.
                if (time > 0) {
                    chat.setMsgId(time);
                    MessageEvent ev = new MessageEvent();
                    ev.setEventType(1);
                    ev.addConverted(chat);
                    TransactionChannel.getInstance().dispatchNotify(ev);
                    return;
                }
                return;
            case 2:
                LogUtil.d("TranslateLogic", "群会话: " + this.message.getChatId());
                GroupManager.getInstance().createGroupMessage(this.message.getChatId(), this.message.getOwnerId(), 21, message);
                return;
            case 6:
                LogUtil.d("TranslateLogic", "讨论组会话: " + this.message.getChatId());
                // The server time is shifted left 20 bits before use, e.g. 5 becomes 5 × 1 048 576
                // = 5 242 880.
                time = ServerTimeManager.getInstance().getServerTime();
                TopicLogic2.getInstance().sendTopicSystemMessage(this.message.getChatId(),
                        this.message.getOwnerId(), "", 20, time << 20, "", "", message);
                return;
            default:
                return;
        }
    }
}
