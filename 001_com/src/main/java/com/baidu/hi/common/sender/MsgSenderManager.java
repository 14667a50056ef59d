/*
 * Singleton front end that turns send requests into transactions and posts them on a shared
 * MessageTransport. Each send method wraps its messages in a specific transaction type and stores
 * it in a static map keyed by its hash code. The entry stays there until removeSender or
 * cancelAllTransactions drops it, and the transaction is then posted. setChat records the
 * currently open chat and setCallback its listener. A transaction gets that listener only when its
 * message, or its first message, has the same receiver id and chat type, and release clears the
 * listener.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.transaction.BaseTransaction;
import com.baidu.hi.task.MessageTransport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息发送操作管理类
 */
public class MsgSenderManager implements MsgSender {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile MsgSenderManager instance = null;

    /**
     * Each single call is synchronized, but iterating needs the map's own lock, as in
     * snapshotSenders. Two transactions with equal hash codes would replace each other here.
     */
    private final static Map<Integer, BaseTransaction> senderCache = Collections.synchronizedMap(new HashMap<Integer, BaseTransaction>());
    private final MessageTransport transport;
    /**
     * chatId and chatType start at 0 and are read and written without synchronization.
     */
    private long chatId;
    private int chatType;

    private ImageUploadCallback callback;

    private MsgSenderManager(final MessageTransport transport) {
        this.transport = transport;
    }

    private void cacheSender(final int hashcode, final BaseTransaction sender) {
        senderCache.put(hashcode, sender);
    }

    /**
     * 获取实例
     * @return MsgSenderManager对象
     */
    public static MsgSenderManager getInstance() {
        if (instance == null) {
            synchronized (MsgSenderManager.class) {
                if (instance == null) {
                    // The transport is taken once, on first use, and kept for the life of the
                    // singleton.
                    instance = new MsgSenderManager(TaskExecutor.getTransport());
                }
            }
        }
        return instance;
    }

    /**
     * Copies the cache so callers can iterate and remove entries without holding the map lock or
     * hitting a ConcurrentModificationException; the copy itself is made while holding the map
     * lock.
     */
    private List<BaseTransaction> snapshotSenders() {
        final List<BaseTransaction> senders = new ArrayList<BaseTransaction>();
        synchronized (senderCache) {
            for (Map.Entry<Integer, BaseTransaction> entry : senderCache.entrySet()) {
                final BaseTransaction sender = entry.getValue();
                if (sender == null) {
                    continue;
                }
                senders.add(sender);
            }
        }
        return senders;
    }

    @Override
    public void sendMessageList(List<BaseMessage> pMessages) {
        // A null or empty list is only logged, and nothing is posted.
        if (pMessages == null || pMessages.size() == 0) {
            LogUtil.e("MsgSenderManager", "sendMultiMessage messages not found.");
        } else {
            // Only the first message decides whether the listener is attached; the other messages
            // are not checked.
            final BaseMessage firstMessage = pMessages.get(0);
            final long chatId = firstMessage.getReceiverId();
            final int chatType = firstMessage.getChatType();
            MultiMessageSender sender = new MultiMessageSender();
            sender.addTasks(pMessages);
            if (chatId == this.chatId && chatType == this.chatType) {
                sender.setListener(callback);
            }
            cacheSender(sender.hashCode(), sender);
            this.transport.post(sender);
        }
    }

    @Override
    public void setCallback(ImageUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void resendMessage(BaseMessage pMessage) {
        // The status is set to 2 before the retry transaction is built and posted.
        pMessage.setStatus(2);

        final long chatId = pMessage.getReceiverId();
        final int chatType = pMessage.getChatType();
        MessageRetryTransaction sender = new MessageRetryTransaction();
        sender.setChatMessage(pMessage);

        if (chatId == this.chatId && chatType == this.chatType) {
            sender.setListener(callback);
        }
        cacheSender(sender.hashCode(), sender);
        this.transport.post(sender);
    }

    /**
     * 取消全部发送任务
     * @param sync 标示是否需要等待任务完全结束
     */
    public void cancelAllTransactions(boolean sync) {
        // Works on a snapshot, so transactions cached while the loop runs are not cancelled.
        final List<BaseTransaction> senders = snapshotSenders();
        for (BaseTransaction sender : senders) {
            if (sender == null) {
                continue;
            }
            // Every transaction is flagged as cancelled, but cancelTransaction is called only when
            // sync is true.
            sender.setCancelled(true);
            LogUtil.i("MsgSenderManager", "WAITFINISH::等待结束: " + sender.hashCode());
            if (sync) {
                sender.cancelTransaction();
            }
            LogUtil.i("MsgSenderManager", "WAITFINISH::已结束: " + sender.hashCode());
            // Removal is by hash code, so any entry cached under the same code is dropped too.
            removeSender(sender.hashCode());
        }
        LogUtil.i("MsgSenderManager", "WAITFINISH::cancelAllTransaction.");
    }

    /**
     * 自动对列发送消息
     * @param pMessages 消息列表
     */
    public void sendMultiMessageAuto(List<BaseMessage> pMessages) {
        if (pMessages == null || pMessages.size() == 0) {
            LogUtil.e("MsgSenderManager", "sendMultiMessageAuto messages not found.");
        } else {
            LogUtil.i("MsgSenderManager", "sendMultiMessageAuto messages. " + pMessages.size());

            // Auto transactions never get the listener, whatever chat is open.
            MultiAutoMsgSenderTransaction sender = new MultiAutoMsgSenderTransaction();
            sender.addTasks(pMessages);
            cacheSender(sender.hashCode(), sender);
            this.transport.post(sender);
        }
    }

    @Override
    public void insertMessage(BaseMessage message) {
        final long chatId = message.getReceiverId();
        final int chatType = message.getChatType();
        // Uses a FileMessageSender, with the same listener rule as the other send methods.
        FileMessageSender sender = new FileMessageSender();
        sender.setChatMessage(message);

        if (chatId == this.chatId && chatType == this.chatType) {
            sender.setListener(callback);
        }
        cacheSender(sender.hashCode(), sender);
        this.transport.post(sender);
    }

    /**
     * 删除发送任务
     * @param hashCode 任务哈希
     */
    public void removeSender(final int hashCode) {
        // Posting never removes an entry; within this class only this method and
        // cancelAllTransactions do.
        senderCache.remove(hashCode);
    }

    @Override
    public void sendMessage(final BaseMessage message) {
        final long chatId = message.getReceiverId();
        final int chatType = message.getChatType();
        MsgSenderTransaction sender = new MsgSenderTransaction();
        sender.setChatMessage(message);

        if (chatId == this.chatId && chatType == this.chatType) {
            sender.setListener(callback);
        }
        cacheSender(sender.hashCode(), sender);
        this.transport.post(sender);
    }

    @Override
    public void setChat(long chatId, int chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    @Override
    public void release() {
        // Transactions posted afterwards get no listener until setCallback is called again. Those
        // already posted keep the listener they were given.
        chatId = 0;
        chatType = -1;
        callback = null;
    }
}
