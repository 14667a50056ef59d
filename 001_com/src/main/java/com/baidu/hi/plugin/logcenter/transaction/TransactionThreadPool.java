/*
 * Runs submitted tasks on one shared static thread pool that is created on first use and rebuilt
 * whenever it has been shut down, so callers need no setup step.
 */
package com.baidu.hi.plugin.logcenter.transaction;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 *
 */
public class TransactionThreadPool {

    // 线程池Manager
    private static ExecutorService logCenterThreadPool;

    public static void execute(Runnable runnable) {
        initSessionThreadPool();
        logCenterThreadPool.execute(runnable);
    }

    /**
     * 线程池为空或已关闭时重新创建，队列满时丢弃新任务
     */
    private static void initSessionThreadPool() {
        if (null == logCenterThreadPool || logCenterThreadPool.isShutdown() || logCenterThreadPool.isTerminated()) {
            // One core thread serves tasks, and extra threads up to 1000 start only once the
            // 1000-slot queue is full. Beyond that, new tasks are silently dropped.
            logCenterThreadPool = new ThreadPoolExecutor(1, 1000, Integer.MAX_VALUE, TimeUnit.SECONDS,
                                                                      new ArrayBlockingQueue<Runnable>(1000),
                                                                      new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    @Override
    protected void finalize () throws Throwable {
        // Shutting down the shared pool here lasts only until the next execute call rebuilds it.
        if (null != logCenterThreadPool) {
            logCenterThreadPool.shutdown();
        }
        super.finalize();
    }
}
