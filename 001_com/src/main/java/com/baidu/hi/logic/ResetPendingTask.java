/*
 * Runs as a single job. All clearing steps finish before any store is read, so re-queued messages
 * reach an emptied send queue and retry list. The stores are then processed in a fixed order:
 * one-to-one messages through MessageDao, then group, then topic, and each batch is passed to the
 * owner.
 */
package com.baidu.hi.logic;

import com.baidu.hi.common.sender.MsgSenderManager;
import com.baidu.hi.common.sender.MsgSenderQueue;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.net2.NetManager;

import java.util.List;

/**
 * Clears senders, the send queue, image loads, cached audio messages and the retry waiting list
 * before re-queueing. Then each store's reset pending messages go to owner.resendPendingList.
 */
class ResetPendingTask implements Runnable {
    final MessageManager owner;

    ResetPendingTask(MessageManager owner) {
        this.owner = owner;
    }

    /**
     * 预处理 - 重置消息待发送状态 加载待发送消息
     */
    @Override
    public void run() {
        // 预处理 重置消息待发送状态 加载待发送消息的msgdbid
        MsgSenderManager.getInstance().cancelAllTransactions(true);
        MsgSenderQueue.getInstance().clearAll();
        ImageLoader.getInstance().cancelAll();
        AudioLogic.getInstance().clearCacheAudioMessages();
        NetManager.getInstance().getRetryControl().clearWaitingList();
        // reset comes after cancelAll, so the loader is reinitialized only once its pending loads
        // have been cancelled.
        ImageLoader.getInstance().reset();

        List<MessageChat> list;
        // A store whose singleton accessor returns null is skipped, and the remaining stores are
        // still processed.
        if (MessageDao.getInstance() != null) {
            // list is reused for each store; each result is handed to owner before the next query
            // overwrites the variable.
            list = MessageDao.getInstance().resendPending();
            owner.resendPendingList(list);
        }
        if (GroupMessageDBUtil.getInstance() != null) {
            list = GroupMessageDBUtil.getInstance().resetAndFindSending();
            owner.resendPendingList(list);
        }

        if (TopicMessageDBUtil.getInstance() != null) {
            list = TopicMessageDBUtil.getInstance().resetAndGetPendingMessages();
            owner.resendPendingList(list);
        }
    }
}
