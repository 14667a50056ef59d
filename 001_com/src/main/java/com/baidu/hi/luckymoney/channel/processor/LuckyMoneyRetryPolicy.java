/*
 * Retry policy installed by LuckyMoneyBaseProcessor: seven retries, with the wait intervals from
 * ChannelIntervals.RETRY_INTERVALS.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.file.retry.DefaultRetryPolicy;
import com.baidu.hi.luckymoney.channel.ChannelIntervals;

class LuckyMoneyRetryPolicy extends DefaultRetryPolicy {

    LuckyMoneyRetryPolicy() {
        setTimeouts(ChannelIntervals.RETRY_INTERVALS);
        setMaxRetries(7);
    }
}
