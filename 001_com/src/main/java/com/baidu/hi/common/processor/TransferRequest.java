/*
 * Pairs one message with the work to do on it. The processor hands in its callback, then execute
 * starts the work, which reports through that callback.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.common.message.BaseMessage;

/**
 * 一次传输请求：对一条消息做的上传、转发或创建.
 * The processor that runs it registers itself with setCallback before execute starts the work.
 */
public abstract class TransferRequest {

    /**
     * Fixed for the life of the request; every step reads the message through it.
     */
    private final BaseMessage chatHolder;

    protected TransferRequest(final BaseMessage chatHolder) {
        this.chatHolder = chatHolder;
    }

    public BaseMessage getChatHolder() {
        return chatHolder;
    }

    /** Takes the processor's callback; each request accepts the listener type of its work. */
    public abstract void setCallback(Object callback);

    /** Starts the work; the results come back through the callback. */
    public abstract void execute();
}
