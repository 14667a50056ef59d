/*
 * Extends TransactionEventListener with two receive-side hooks, so an object registered for
 * transaction events can also take message events and deletion lists.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.transaction.TransactionEventListener;
import com.baidu.hi.entity.ChatMessage2;

import java.util.List;

/**
 * 收到消息事件的监听：TransactionChannel 把消息事件和需要删除的消息分发给它.
 */
public interface MessageReceiveListener extends TransactionEventListener {

    void onMessageEvent(MessageEvent event);

    /** Messages of the event that are to be removed from the chat. */
    void onNeedDelete(List<ChatMessage2> list);
}
