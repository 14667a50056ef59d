/*
 * Lets FailRetryManager resend stored messages through NetManager without any
 * CommandTimeoutManager registration, taking sequence numbers from NetManager's static counter.
 */
package com.baidu.hi.net2;

/**
 * What FailRetryManager needs to resend stored messages: fresh sequence numbers and raw sending.
 */
interface PushSender {
    int nextSeqId();

    /**
     * isXpType 1 sends on the public-account channel, 0 on the default one.
     */
    void send(int isXpType, String body, int seq);
}
