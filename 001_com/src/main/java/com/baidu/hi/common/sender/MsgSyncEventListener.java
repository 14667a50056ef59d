package com.baidu.hi.common.sender;

import com.baidu.hi.common.transaction.TransactionEventListener;
import com.baidu.hi.entity.ChatMessage2;

import java.util.List;

/**
 * Diff消息 同步接口
 */
public interface MsgSyncEventListener extends TransactionEventListener {

    /**
     * 收到更多消息回调
     * @param messageEvent 消息事件
     */
    void onEvent(MessageEvent messageEvent);

    /**
     * 加载消息完成回调
     * @param messages 消息集合
     */
    void onMessagesLoaded(List<ChatMessage2> messages);

}
