/*
 * Sends commands one at a time so only one is ever in flight. enqueueMessage queues a handler
 * Message, and sendNextMessage posts it to a dedicated retry thread when isProcessing is clear.
 * That thread sends the command and blocks until an ack arrives or a timeout passes. The network
 * side reports acks through notifySuccess, notifyFailure or notifyRetry, which store the result
 * under ackLock and wake the waiting thread. Unanswered sends are repeated, with a relogin after
 * each run of failures, until the wait budget is used up and the callback gets onFailure.
 */
package com.baidu.hi.net2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.parser.StausCode;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 发送消息重试机制类
 */

public class RetryControl {

    /**
     * 发送消息回调
     */
    public interface ResultListener {
        /**
         * 发送成功回调
         */
        void onSuccess(BaseCommand request, StausCode statusCode,
                       long sBaseMsgId, long ackTimestamp, int ackFlag);

        /**
         * 发送失败回调
         */
        void onFailure(BaseCommand request, StausCode statusCode);
    }

    /**
     * Guards ackSeq, sendStatus and the ack details, and is the monitor the retry thread waits on.
     */
    private final Object ackLock;
    /**
     * Seq of the last ack reported by notifySuccess or notifyFailure, starting at 0.
     */
    private final AtomicInteger ackSeq = new AtomicInteger(0);
    /**
     * Holds the seqs sent for the current command only. send clears it, so an ack for an earlier
     * attempt of the same command still counts.
     */
    private final ArrayList<Integer> sentSeqs = new ArrayList<>();
    private final Connection connection;
    private final ConcurrentLinkedQueue<Message> waitingQueue = new ConcurrentLinkedQueue<>();
    private final Handler handler;
    /**
     * True from the moment a message is handed to the handler until it finishes. The
     * compare-and-set in sendNextMessage keeps a second message from starting.
     */
    final AtomicBoolean isProcessing = new AtomicBoolean(false);
    private SendStatus sendStatus;
    private StausCode lastStatusCode;

    /**
     * sBaseMsgId（发送句柄id）
     */
    private long sBaseMsgId;

    /* 消息发送成功时对应的时间戳 */
    private long ackTimestamp;

    /**
     * 服务器返回ACK中的flag状态
     */
    private int ackFlag;

    /**
     * 等待应答超时时间
     */
    private int ackTimeout = 10 * 1000;

    /**
     * 发送失败后重发的最大等待时间
     */
    private int retryTimeout = 30 * 1000;

    /**
     * 最大等待取消时间
     */
    private int maxWaitTime = 5 * 60 * 1000;

    /**
     * 重发段消息对象封装类
     */
    private class RetryMessage {
        final BaseCommand command;
        final ResultListener callback;

        RetryMessage(final BaseCommand command, final ResultListener callback) {
            this.command = command;
            this.callback = callback;
        }
    }

    /**
     * 消息发送状态
     */
    private enum SendStatus {
        Success(1), Failure(2), Retry(0);

        private final int status;
        SendStatus(final int status) { this.status = status; }
        public String toString() {
            return String.valueOf(status);
        }
    }

    /**
     * constructor
     * @param connection
     */
    RetryControl(final Connection connection) {
        this.ackFlag = -1;
        this.connection = connection;
        ackLock = new Object();

        // A dedicated looper thread, so the blocking waits and sleeps in send never run on the
        // caller's thread.
        final HandlerThread retryThread = new HandlerThread("retry_thread");
        retryThread.start();
        handler = new Handler(retryThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                final int what = msg.what;
                final Object obj = msg.obj;
                if (!(obj instanceof RetryMessage)) {
                    return false;
                }

                final RetryMessage retryMsg = (RetryMessage) obj;
                switch (what) {
                    // Only what 0, the value enqueueMessage uses, sends anything. Other whats are
                    // dropped but still release the processing flag below.
                    case 0:
                        send(retryMsg.command, retryMsg.callback);
                        break;
                    default:
                        break;
                }

                // Cleared only after send returns, which is after all retries, so the next queued
                // command waits for this one to finish.
                isProcessing.set(false);
                sendNextMessage();
                return true;
            }
        });
    }

    /**
     * @return true: success, such as ack or timeout
     * false: fail, such as error ack
     */
    private boolean waitForAck(final int seq, final int timeOut) {
        int ackNum;
        synchronized (ackLock) {
            try {
                // Skips the wait if the ack arrived before this thread took the lock.
                if (ackSeq.get() != seq) {
                    // A single wait is made, and any notify call ends it early. A wakeup for
                    // another seq is not waited out again; it is judged below.
                    ackLock.wait(timeOut);
                }
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            ackNum = ackSeq.get();
        }

        if (ackNum == seq) {
            connection.log("find correct message seq");
            return true;
        } else if (sentSeqs.contains(ackNum)) {
            connection.log("find old message seq");
            return true;
        } else {
            connection.log("find error message seq. ack:" + ackNum + " seq:" + seq);
            return false;
        }
    }

    /**
     * Send message and wait for ack result.
     *
     */
    private int sendAndAwaitAck(final BaseCommand command, final ResultListener callback,
                                final int timeOut) {

        // The connection assigns the seq, and acks later report this number.
        final int seq = connection.sendCommand(command);
        int result = seq;
        // A seq of 0 or below means nothing was sent, so no ack is awaited; the timeout still
        // elapses before the seq is returned as is.
        if (seq <= 0) {
            SystemClock.sleep(timeOut);
        } else {
            connection.log("[ok]seq is " + seq + "; and send message is ok");
            sentSeqs.add(seq);

            final boolean isAck = waitForAck(seq, timeOut);
            // A timeout or an unmatched ack gives 0, which sendWithRetry treats as no answer.
            if (!isAck) {
                return 0;
            } else {
                connection.log("[ok]there is ack response!!!!");
                // Without a callback, any matched ack returns the seq, so even a Retry status ends
                // the retries.
                if (callback != null) {
                    switch (sendStatus) {
                        case Success:
                            callback.onSuccess(command, lastStatusCode, sBaseMsgId, ackTimestamp, ackFlag);
                            result = seq;
                            break;
                        case Failure:
                            callback.onFailure(command, lastStatusCode);
                            result = seq;
                            break;
                        // A Retry status set by notifyRetry returns 0, so the command is sent
                        // again.
                        case Retry:
                            result = 0;
                            break;
                        default:
                            result = 0;
                            break;
                    }

                    // Reset to Success after each reported ack, so a stale Failure or Retry does
                    // not carry over to the next ack.
                    sendStatus = SendStatus.Success;
                }
            }
        }

        return result;
    }

    /**
     * 发送并重试消息
     * @param command 消息实体
     * @param callback 结果回调函数
     * @param ackTimeout 回复时间
     * @param retryTimeout 重试间隔时间
     * @param maxWaitTime 最大等待时间
     */
    private void sendWithRetry(final BaseCommand command, final ResultListener callback,
                               final int ackTimeout, final int retryTimeout, final int maxWaitTime) {
        /* 重发总时间 */
        int totalTime = retryTimeout;
        /* 当前重发次数 */
        int count = 0;
        /* 实际等待时间 */
        int waitTime = maxWaitTime;
        // With the defaults (ack 10000 ms, retry 30000, max 300000), each unanswered try takes
        // 10000 from both budgets. totalTime reaches 0 after every third try, which triggers a
        // relogin and resets it to 30000. waitTime runs out after 30 tries, so there are at most
        // 30 sends and 10 relogins before giving up.
        while (waitTime > 0) {
            connection.log("sendRetry--send " + command.toString() + " and retry times is " + count);
            final int result = sendAndAwaitAck(command, callback, ackTimeout);
            /* 当前消息已正常相应，直接退出重发流程 */
            if (result > 0) {
                return;
            }

            /* 当前消息未得到有效应答，扣减重发时间 */
            totalTime -= ackTimeout;
            waitTime -= ackTimeout;

            int curRetryTotalTime = totalTime;
            if (curRetryTotalTime <= 0) {
                connection.logError("SEND_RETRY_TIMEOUT and try to login", null);
                // The relogin is requested from the retry thread and the loop keeps sending the
                // same command.
                connection.relogin();
                curRetryTotalTime = retryTimeout;
            }

            count++;
            connection.log("sendRetry--send " + command.toString() + " end");
            totalTime = curRetryTotalTime;
        }

        connection.log("retry [" + count + "] times and abandon");
        if (callback != null) {
            // lastStatusCode is whatever the latest notify call stored, which may come from an
            // earlier command or still be null.
            callback.onFailure(command, lastStatusCode);
        }
        return;
    }

    /**
     * 清空当前消息等待序列
     */
    public void clearWaitingList() {
        // Drops queued commands without calling their callbacks, and leaves the command currently
        // being sent untouched.
        waitingQueue.clear();
    }

    /**
     * <br>if (isMessageProcessing == false) {send next message}</br>
     */
    void sendNextMessage() {
        // Holding this lock while doing the compare-and-set makes the flag change and the poll one
        // step for concurrent callers.
        synchronized (this) {
            connection.log("=============>sendNextMessage, waitingListIsEmpty:" + waitingQueue.isEmpty() + " isMessageProcessing:" + isProcessing.get());
            if (isProcessing.compareAndSet(false, true)) {
                final Message message = waitingQueue.poll();
                if (message != null) {
                    connection.log("=============>sendNextMessage is successful.");
                    message.sendToTarget();
                }else {
                    // Released when the queue is empty so that a later enqueueMessage can start
                    // sending.
                    isProcessing.set(false);
                    connection.log("=============>sendNextMessage is failed since of messageWaitingList is empty.");
                }
            } else {
                connection.log("=============>sendNextMessage is failed since of isMessageProcessing is true.");
            }
        }
    }

    /**
     * 通知重发
     */
    public void notifyRetry() {
        connection.log("=============>notify_retry()");
        synchronized (ackLock) {
            // Leaves ackSeq unchanged. The woken waitForAck then matches only if ackSeq already
            // holds this or an earlier seq of the command, and otherwise the attempt counts as
            // unanswered.
            sendStatus = SendStatus.Retry;
            ackLock.notify();
        }
    }


    /**
     * 收到应答失败之后，缓存应答数据<br/>
     * 通知消息队列对应的线程程序，激活取消应答等待状态
     * @param seq 消息流水号
     * @param statusCode 消息应答状态码
     */
    public void notifyFailure(final int seq, final StausCode statusCode) {
        connection.log("=============>notify_failure(), seq" + seq);
        synchronized (ackLock) {
            // A failure still counts as an ack: a matching seq leads to onFailure and ends the
            // retries.
            ackSeq.set(seq);
            sendStatus = SendStatus.Failure;
            lastStatusCode = statusCode;
            ackLock.notify();
        }
    }

    /**
     * 收到应答成功之后，缓存应答数据<br/>
     * 通知消息队列对应的线程程序，激活取消应答等待状态
     * @param seq 消息流水号
     * @param statusCode 消息应答状态码
     */
    public void notifySuccess(final int seq, final StausCode statusCode, final long sBaseMsgId, final long ackTimestamp, final int ackFlag) {
        connection.log("=============>notify_success(), seq " + seq);
        synchronized (ackLock) {
            ackSeq.set(seq);
            sendStatus = SendStatus.Success;
            lastStatusCode = statusCode;
            // The ack details are kept here until sendAndAwaitAck passes them to onSuccess.
            this.sBaseMsgId = sBaseMsgId;
            this.ackTimestamp = ackTimestamp;
            this.ackFlag = ackFlag;
            ackLock.notify();
        }
    }

    /**
     * 将当前发送的消息进行暂存
     * 消息暂存以队列的形式进行存储
     * 当一个消息接收到应答之后再去获取下一个消失发送
     * @param command 消息实体
     * @param callback 结果回调函数
     */
    public void enqueueMessage(final BaseCommand command, final ResultListener callback) {
        final RetryMessage retryMsg = new RetryMessage(command, callback);
        final Message msg = handler.obtainMessage(0, retryMsg);

        waitingQueue.add(msg);
        // Starts sending at once if nothing is in flight. Otherwise the handler picks the command
        // up after the current one finishes.
        sendNextMessage();
    }

    /**
     * 发送消息
     * @param command 消息实体
     * @param callback 结果回调函数
     */
    void send(final BaseCommand command, final ResultListener callback) {
        // Cleared for each command so that only seqs from this command's attempts count as
        // matching acks.
        sentSeqs.clear();
        sendWithRetry(command, callback, ackTimeout, retryTimeout, maxWaitTime);
    }
}
