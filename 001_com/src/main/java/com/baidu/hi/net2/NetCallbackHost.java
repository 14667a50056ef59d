/*
 * Narrow view of NetManager handed to CommandTimeoutManager's constructor; NetManager implements
 * post with its TaskExecutor and the rest as logging.
 */
package com.baidu.hi.net2;

/**
 * What CommandTimeoutManager needs from its owner: running listener calls off the timer thread,
 * hearing that a command timed out, and logging.
 */
interface NetCallbackHost {
    void post(Runnable runnable);

    void onTimeoutNotified();

    void logInfo(String message);

    void logError(String message, Exception e);
}
