/*
 * run is the template every transaction follows: check the parameters, run the workflow, then log
 * the code it ended with. A failed check and a thrown RuntimeException both end in a single
 * LOCAL_EXCEPTION_ERROR report to the callback, if there is one, with the request id. Subclasses
 * supply the check, the workflow, the callback, the log tag and the id.
 */
package com.baidu.hi.luckymoney.channel;

import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.utils.LogUtil;

/**
 * One exchange with the lucky money server, run off the main thread. A transaction whose
 * parameters fail its own check never reaches the server: its callback hears
 * LOCAL_EXCEPTION_ERROR. A workflow that throws is reported the same way.
 */
public abstract class AbstractChannelTransaction implements Runnable {

    /**
     * Talks to the server and reports to the callback; returns the code the exchange ended with.
     */
    protected abstract LM_CHANNEL_CODE doWorkflow();

    /**
     * May return null, in which case reportError reports nothing.
     */
    protected abstract ChannelErrorCallback getCallback();

    public abstract String getTag();

    protected abstract boolean checkParameters();

    /**
     * The id every callback of this transaction carries, and the one the client hands back to
     * the caller.
     */
    protected abstract int getRequestId();

    @Override
    public void run() {
        if (!checkParameters()) {
            LogUtil.lm(getTag(), "Invalid parameters, transaction dropped.");
            reportError();
            return;
        }
        // Only RuntimeException is caught; an Error passes on to the executor.
        try {
            LM_CHANNEL_CODE code = doWorkflow();
            LogUtil.lm(getTag(), "Transaction finished: " + code);
        } catch (RuntimeException e) {
            LogUtil.lme(getTag(), "Transaction failed.", e);
            reportError();
        }
    }

    private void reportError() {
        ChannelErrorCallback callback = getCallback();
        // The code's name serves as the message text.
        if (callback != null) {
            callback.onChannelError(getRequestId(), LM_CHANNEL_CODE.LOCAL_EXCEPTION_ERROR,
                    LM_CHANNEL_CODE.LOCAL_EXCEPTION_ERROR.getName());
        }
    }
}
