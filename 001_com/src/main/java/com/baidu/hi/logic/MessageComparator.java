/*
 * Orders ChatMessage2 values by msgKeyOne alone, passing both keys to ToastUtil.compare, so the
 * sign of its result decides the order.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.ToastUtil;

import java.util.Comparator;

class MessageComparator implements Comparator<ChatMessage2> {

    final MessageManager owner;

    MessageComparator(MessageManager owner) {
        this.owner = owner;
    }

    @Override
    public int compare(ChatMessage2 chatMessage2, ChatMessage2 chatMessage22) {
        return ToastUtil.compare(chatMessage2.msgKeyOne, chatMessage22.msgKeyOne);
    }
}
