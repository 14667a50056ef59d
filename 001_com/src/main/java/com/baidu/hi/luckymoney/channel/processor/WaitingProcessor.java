/*
 * Adds repeated waiting on top of AwaitResult. The constructor installs RetryPolicy as the
 * transfer config. waitForNotify then re-arms the latch and awaits it until either a result is no
 * longer pending or the policy has no retries left. Each timed-out wait uses up one retry.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.common.request.AwaitResult;
import com.baidu.hi.utils.LogUtil;

/**
 * adds retry support to awaitResult
 */
abstract class WaitingProcessor<V> extends AwaitResult<V> {
    WaitingProcessor() {
        setTransferConfig(new RetryPolicy());
    }

    /**
     * Returns true as soon as one wait ends with a result present, and false once getRetriesLeft
     * reaches zero. If the count starts at zero, the loop never runs and the method returns false
     * at once.
     */
    boolean waitForNotify() {
        while(getTransferConfig().getRetriesLeft() > 0) {
            LogUtil.lm(getFileKey(), "start waitingForNotify ... getAwaitValue:" + getTransferConfig().getTimeout());
            // A fresh latch is needed on each pass because the previous one may already have been
            // released or timed out.
            initLatch();
            try {
                await();
            } catch (InterruptedException e) {
                // An interruption is only logged. The pending check below still decides whether
                // this pass counts as success or as a used retry.
                LogUtil.lme(getFileKey(), "waitingForNotify exception.", e);
            }

            if(!isPending()) {
                LogUtil.lm(getFileKey(), "waitingForNotify receive notify: " + getResult().toString());
                return true;
            } else {
                getTransferConfig().consumeRetry();
                LogUtil.lm(getFileKey(), "waitingForNotify timeout. getLeftRetryTimes:" + getTransferConfig().getRetriesLeft());
            }
        }

        LogUtil.lm(getFileKey(), "waitingForNotify retrytime out.");
        return false;
    }
}
