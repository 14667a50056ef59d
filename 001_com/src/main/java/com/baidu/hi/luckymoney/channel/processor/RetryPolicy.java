/*
 * Retry settings shared by the waiting processors: short retry intervals from ChannelIntervals and
 * three retries.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.file.retry.DefaultRetryPolicy;
import com.baidu.hi.luckymoney.channel.ChannelIntervals;

/**
 * 链接重试策略
 */
class RetryPolicy extends DefaultRetryPolicy {
    RetryPolicy() {
        setTimeouts(ChannelIntervals.SHORT_RETRY_INTERVALS);
        setMaxRetries(3);
    }
}
