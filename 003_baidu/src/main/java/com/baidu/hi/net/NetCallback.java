/*
 * Package-private contract NetManager implements for scheduling retry passes, posting tasks and
 * logging command timeouts.
 */
package com.baidu.hi.net;

interface NetCallback {
    void scheduleTask();

    void onCommandTimeout(String message, Exception data);

    void postTask(Runnable command);

    void logCommandTimeout(String message);
}
