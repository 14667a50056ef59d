/*
 * Holds outgoing messages in one static priority queue and, when told a message was queued or
 * finished, runs a pass that drops messages that can no longer be sent and starts a
 * MessageSendProcessor for each one that is ready. enqueue only adds; sending starts only when
 * onMessageNow or onMessageRemoved calls processQueue. processQueue holds the instance lock, so
 * two passes never overlap. A message is ready once its send status, its upload state for images
 * and BOS files, and its verify response for offline-supported messages allow it.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.message.BosFileMessage;
import com.baidu.hi.common.message.ImageFileMessageBuilder;
import com.baidu.hi.common.message.ImageMessage;
import com.baidu.hi.common.processor.TransferListener;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.LogUtil;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * A processor class of message sending.
 */
public class MsgSenderQueue {
    private static final String TAG = "MsgSenderQueue";
    /**
     * The double-checked locking in getInstance depends on this field being volatile.
     */
    private static volatile MsgSenderQueue instance = null;
    /**
     * Shared by every caller; with no comparator, PriorityBlockingQueue orders messages by
     * BaseMessage's natural ordering.
     */
    private static final PriorityBlockingQueue<BaseMessage> messageQueue = new PriorityBlockingQueue<>();

    /**
     * Process the message in the queue.
     */
    private void processQueue(final TransferListener listener) {
        synchronized (this) {
            // The size is read once, so a pass makes at most that many attempts; each attempt
            // peeks at the current head, so a head that stays queued is seen again by the next
            // attempt and the messages behind it wait for a later pass.
            int count = messageQueue.size();
            for (int i = 0; i < count; i++) {
                BaseMessage message = messageQueue.peek();
                if (message == null) {
                    break;
                }
                ChatMessage2 chatInformation = message.getChatInformation();
                LogUtil.i(TAG, "PENDING MSG: " + messageQueue.size() + "|" + chatInformation.toString());

                int sendStatus = chatInformation.getSendStatus();
                boolean isSupported = message.isOfflineSupported();
                // Send status 6 or 0 removes the message from the queue without sending it.
                if (sendStatus == 6 || sendStatus == 0) {
                    messageQueue.remove(message);
                    chatInformation = message.getChatInformation();
                    LogUtil.i(TAG, "PULL FAIL MSG: " + messageQueue.size() + "|" + chatInformation.toString());
                    continue;
                }
                if (message instanceof ImageMessage || message instanceof ImageFileMessageBuilder) {
                    // Images are sent only at send status 1; at any other status they stay queued.
                    if (sendStatus != 1) {
                        continue;
                    }
                } else if (message instanceof BosFileMessage) {
                    FILE_STATUS state = chatInformation.getBosFileEntity().fileStatus;
                    LogUtil.i(TAG, "BOS MSG STATE: " + state);

                    // Only a finished upload is sent.
                    if (state != FILE_STATUS.FINISHED) {
                        // An unfinished upload in one of these four states is dropped; any other
                        // unfinished state leaves the message queued for a later pass.
                        if (state == FILE_STATUS.PENDING || state == FILE_STATUS.CANCELLED
                                || state == FILE_STATUS.NOT_EXISTED || state == FILE_STATUS.FAILED) {
                            messageQueue.remove(message);

                            chatInformation = message.getChatInformation();
                            LogUtil.i(TAG, "PULL BOS MSG: " + messageQueue.size() + "|" + chatInformation.toString());
                        }
                        continue;
                    }
                }
                // The message waits until a verify code is attached.
                if (isSupported && message.getVerifyResponse() == null) {
                    LogUtil.i(TAG, "PENDING TEMP MSG WAITING FOR VERIFY CODE.");
                    continue;
                }
                /*
                 * 发送消息环节.
                 */
                if (!messageQueue.remove(message)) {
                    continue;
                }
                chatInformation = message.getChatInformation();
                LogUtil.i(TAG, "3. sendMessage " + messageQueue.size() + "|" + chatInformation.toString());

                long senderId = message.getSenderId();
                long receiverId = message.getReceiverId();
                int chatType = message.getChatType();
                String msgTime = chatInformation.getMsgTime();
                AppStateUtil.appendLog(senderId + "->" + receiverId + "#chat_type=" + chatType + "#time=" + msgTime);

                MessageSendRequest request;
                // Messages that are not offline-supported use the full constructor;
                // offline-supported ones are built from the message and the verify response that
                // the check above required.
                if (!message.isOfflineSupported()) {
                    request = new MessageSendRequest(senderId, receiverId, chatType, message, isSupported);
                } else {
                    // 携带verifyCode
                    request = new MessageSendRequest(senderId, message, message.getVerifyResponse());
                }
                MessageSendProcessor processor = new MessageSendProcessor(request, listener);
                // The processor reports through the listener given to this pass.
                processor.execute();
            }
        }
    }

    public static MsgSenderQueue getInstance() {
        if (instance == null) {
            synchronized (MsgSenderQueue.class) {
                if (instance == null) {
                    instance = new MsgSenderQueue();
                }
            }
        }
        return instance;
    }

    public void onMessageNow(BaseMessage message, final TransferListener listener) {
        // The message is only logged; the pass that follows sends whatever the queue order and
        // readiness checks allow, not necessarily this message.
        LogUtil.i(TAG, "NOW MSG: " + message.getChatInformation().toString());

        processQueue(listener);
    }

    /**
     * 从消息队列中清除发送失败或者已完成的消息，同时进行下一个消息的处理.
     *
     * @param listener 消息处理器
     */
    public void onMessageRemoved(BaseMessage message, final TransferListener listener) {
        LogUtil.i(TAG, "REMOVE MSG: " + message.getChatInformation().toString());

        processQueue(listener);
    }

    /**
     * Clear all message to avoid blocking queue.
     */
    public void clearAll() {
        // Drops every queued message without notice; messages already removed and handed to a
        // processor are no longer in the queue and so are not affected.
        messageQueue.clear();
    }

    /**
     * Enqueue a chat message into PriorityBlockingQueue.
     */
    public void enqueue(BaseMessage message) {
        // Adding does not start a pass; the message is only considered when onMessageNow or
        // onMessageRemoved runs next.
        messageQueue.add(message);
    }
}
