/*
 * Lets work be handed over either as single Runnables or by taking an ExecutorService directly.
 */
package com.baidu.hi.task;

import java.util.concurrent.ExecutorService;

/**
 * Implementations accept Runnables through execute and expose an ExecutorService.
 */
public interface ExecutorProvider {
    void execute(Runnable runnable);
    ExecutorService getExecutor();
}
