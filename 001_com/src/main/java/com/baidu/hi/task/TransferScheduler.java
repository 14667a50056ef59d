/*
 * Single-method hook that queues the Runnable of one transfer.
 */
package com.baidu.hi.task;

/**
 * Takes the work of a transfer (sending or receiving) and runs it off the main thread.
 */
public interface TransferScheduler {
    void addTask(Runnable task);
}
