/*
 * Single-method hook that queues a Runnable of io work.
 */
package com.baidu.hi.task;

/**
 * Runs io work (files, database, network reads) off the main thread.
 */
public interface TaskScheduler {
    void addIoTask(Runnable task);
}
