/*
 * Adapts TaskExecutor to ExecutorProvider: execute hands each runnable to TaskExecutor's shared
 * instance, and getExecutor returns TaskExecutor.getExecutor() cast to ExecutorService.
 */
package com.baidu.hi.utils;

import com.baidu.hi.task.ExecutorProvider;

import java.util.concurrent.ExecutorService;

/**
 * The app's TaskExecutor as a ExecutorProvider: tasks go to TaskExecutor, and its fixed pool is
 * the executor handed out.
 */
public class TaskExecutorQueue implements ExecutorProvider {

    @Override
    public void execute(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    @Override
    public ExecutorService getExecutor() {
        return (ExecutorService) TaskExecutor.getExecutor();
    }
}
