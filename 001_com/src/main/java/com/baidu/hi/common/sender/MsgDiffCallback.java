/*
 * Callback that a message back-fill task drives: setters configure the chat, message id,
 * direction, retry and cancel flags and either a message-id range or a time-based page, isIdle and
 * isDone report state, and the on* hooks mark task lifecycle stages and per-request steps.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.receipt.MsgLocationInfo;

/**
 * 补发结果处理的回调.
 */

public interface MsgDiffCallback {
    void setLocationInfo(MsgLocationInfo locationInfo);

    void setMsgId(long msgID);

    void setChatId(long chatId);

    void setForward(boolean isForward);

    void setRetry(boolean isRetry);

    void setCancelled(boolean cancelled);

    boolean isIdle();

    void setRange(long startMsgID, long endMsgID);

    void setPage(long startTimeID, int pageSize);

    /**
     * 执行的任务开始了
     */
    void onBegin();

    /**
     * 任务已经全部完成
     */
    boolean isDone();

    /**
     * 任务完成之后的一些资源回收类的逻辑
     */
    void onFinish();

    /**
     * 任务已经取消
     */
    void onCancel();

    // 以下几个方法,是属于某TAG达到每个步骤时的回调

    /**
     * 任务执行前的数据准备
     */
    void onPrepare();

    /**
     * 开始发送req请求
     */
    void onSend();

    /**
     * 请求结果收到了
     */
    void onReceive();

    /**
     * 进入超时重试状态的时候
     */
    void onRetry();
}
