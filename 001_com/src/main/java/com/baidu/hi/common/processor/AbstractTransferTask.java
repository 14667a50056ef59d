/*
 * Base of the message transfer tasks. A subclass installs its retry policy through setRetryPolicy,
 * and launch runs the task through FileTask's execute.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.file.FileTask;

/**
 * 消息传输任务的基类: a task that starts one transfer of a message (image, file, video, todo).
 */
public abstract class AbstractTransferTask extends FileTask<Object> {

    protected void setRetryPolicy(final TransferRetryPolicy retryPolicy) {
        setTransferConfig(retryPolicy);
    }

    /** Starts the transfer on the calling thread; its results come back through the listener. */
    public void launch() {
        execute();
    }
}
