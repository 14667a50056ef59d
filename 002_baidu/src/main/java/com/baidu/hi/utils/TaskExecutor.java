/*
 * Holds the app's shared thread pools as one eagerly created singleton, sized from the processor
 * count and rebuilt by reset or clear. Immediate tasks go first to an io, send or receive pool.
 * These pools have no queue, so when every thread is busy the task is rejected and passed to an
 * elastic fallback pool, then to a fixed pool with a queue. Delayed and periodic tasks go to a
 * scheduled pool. Most of the short methods near the end are aliases that forward to addTask or
 * scheduleDelayed. The scheduling methods, reset and executeSerial lock on this instance.
 */
package com.baidu.hi.utils;

import android.os.Handler;
import android.os.Looper;

import com.baidu.hi.task.MessageTransport;
import com.baidu.hi.task.TaskScheduler;
import com.baidu.hi.task.TransferScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 处理线程的公共类
 *
 */

public class TaskExecutor implements TransferScheduler, TaskScheduler {

    /**
     * Built at class load; the constructor calls init, so the pools exist before getInstance first
     * returns.
     */
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private ScheduledExecutorService scheduledPool;

    private ExecutorService ioPool;

    private ExecutorService sendPool;

    private ExecutorService receivePool;

    private ExecutorService fallbackPool;

    private ExecutorService fixedPool;

    private TaskExecutor() {
        init();
    }

    /**
     * Tries each pool in turn, moving on only on RejectedExecutionException. fixedPool queues
     * without limit, so it normally accepts; if it also rejects, the exception reaches the add
     * methods, which log it and drop the task.
     */
    private void executeWithFallback(ExecutorService primaryPool,
            ExecutorService fallbackPool, ExecutorService finalFallback, Runnable task)
            throws RejectedExecutionException {
        try {
            primaryPool.execute(task);
        } catch (RejectedExecutionException e1) {
            try {
                fallbackPool.execute(task);
            } catch (RejectedExecutionException e2) {
                finalFallback.execute(task);
            }
        }
    }

    /**
     * 单例模式，全局只能有一个实例
     */
    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * 停止scheduledPool
     */
    private void shutdownScheduledPool() {
        // shutdown stops new submissions and shutdownNow then interrupts running tasks and drops
        // queued ones; nulling the field keeps a stopped pool from being used until init runs.
        if (null != scheduledPool) {
            scheduledPool.shutdown();
            scheduledPool.shutdownNow();
            scheduledPool = null;
        }
    }

    /**
     * 停止5个thread pool
     */
    private void shutdownThreadPools() {
        // The same stop-and-drop is applied to each of the five pools; serialPool is not among
        // them.
        if (null != ioPool) {
            ioPool.shutdown();
            ioPool.shutdownNow();
            ioPool = null;
        }
        if (null != sendPool) {
            sendPool.shutdown();
            sendPool.shutdownNow();
            sendPool = null;
        }
        if (null != receivePool) {
            receivePool.shutdown();
            receivePool.shutdownNow();
            receivePool = null;
        }
        if (null != fallbackPool) {
            fallbackPool.shutdown();
            fallbackPool.shutdownNow();
            fallbackPool = null;
        }
        if (null != fixedPool) {
            fixedPool.shutdown();
            fixedPool.shutdownNow();
            fixedPool = null;
        }
    }

    /**
     * 初始化计时器thread pool
     *
     * @param processors core数目
     */
    private void initScheduledPool(int processors) {
        // About half the cores, at least one: 8 cores give 4 threads, while 1, 2 or 3 cores give
        // 1.
        int poolSize;
        if (processors <= 2) {
            poolSize = 1;
        } else {
            poolSize = processors / 2;
        }
        scheduledPool = Executors.newScheduledThreadPool(poolSize);
    }

    /**
     * 初始化IO\Send\Receive相关的thread pool池
     *
     * @param processors core数目
     */
    private void initThreadPools(int processors) {
        // Core and maximum are both processors, and a SynchronousQueue holds nothing. So once all
        // threads are busy a new task is rejected rather than queued, which starts the fallback
        // chain.
        ioPool = new ThreadPoolExecutor(processors, processors, 0L, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>());
        sendPool = new ThreadPoolExecutor(processors, processors, 0L, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>());
        receivePool = new ThreadPoolExecutor(processors, processors, 0L, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>());
        // The fallback pool starts with no threads and grows to 7 × processors, 28 on 4 cores;
        // idle threads end after 15 seconds.
        fallbackPool = new ThreadPoolExecutor(0, 7 * processors, 15L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
        // newFixedThreadPool queues without limit, making this pool the end of the fallback chain.
        fixedPool = Executors.newFixedThreadPool(processors);
    }

    /**
     * 初始化所有的线程池
     */
    private void init() {
        // The processor count is read afresh on each init, so reset resizes the pools if it has
        // changed.
        int p = Runtime.getRuntime().availableProcessors();
        initScheduledPool(p);
        initThreadPools(p);
    }

    /**
     * 以固定频率执行一个task
     *
     * @param runnable task实体
     * @param delay 第一次执行前的延迟，单位ms
     * @param period 两次执行之间的间隔，单位ms
     * @return ScheduledFuture 计时器 如果异常，则返回null
     */
    public ScheduledFuture scheduleAtFixedRate(Runnable runnable, long delay, long period) {
        // Holding the lock keeps this call from meeting a scheduledPool that reset is replacing.
        // Any exception, such as a rejection, is logged and null is returned, so callers must
        // expect null.
        synchronized (this) {
            ScheduledFuture result = null;
            try {
                result = scheduledPool
                        .scheduleAtFixedRate(runnable, delay, period, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                LogUtil.e("ThreadPoolManager", "addTaskDelayAtFixedRate", e);
            }
            return result;
        }
    }

    /**
     * The reference goes stale after reset or clear, because that pool is shut down and a new one
     * is made.
     */
    public ExecutorService getFixedPool() {
        return fixedPool;
    }

    /**
     * 重设所有的线程池
     */
    public void reset() {
        // Both stops and the rebuild happen under one lock, so the locked scheduling methods see
        // either the old pools or the new ones, never none.
        synchronized (this) {
            shutdownScheduledPool();
            shutdownThreadPools();
            init();
        }
    }

    /**
     * 延迟执行一个task
     *
     * @param runnable task实体
     * @param delay 延迟时间，单位ms
     * @return ScheduledFuture 计时器 如果异常，则返回null
     */
    public ScheduledFuture scheduleDelayed(Runnable runnable, long delay) {
        synchronized (this) {
            ScheduledFuture result = null;
            try {
                result = scheduledPool.schedule(runnable, delay, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                LogUtil.e("ThreadPoolManager", "addTaskDelay", e);
            }
            return result;
        }
    }

    /**
     * 添加一个IO task
     *
     * @param task 要执行的task
     */
    @Override
    public void addIoTask(Runnable task) {
        // A task rejected by all three pools is logged and dropped; the caller gets no signal.
        try {
            executeWithFallback(ioPool, fallbackPool, fixedPool, task);
        } catch (Exception e) {
            LogUtil.e("ThreadPoolManager", "addIOTask", e);
        }
    }

    /**
     * 添加一个Send task
     *
     * @param task 要执行的task
     */
    public void addSendCommandTask(Runnable task) {
        try {
            executeWithFallback(sendPool, fallbackPool, fixedPool, task);
        } catch (Exception e) {
            LogUtil.e("ThreadPoolManager", "addSendCommandTask", e);
        }
    }

    /**
     * 添加一个task
     *
     * @param task 要执行的task
     */
    public void addTask(Runnable task) {
        try {
            // Uses the same pool chain as addIoTask, starting at ioPool.
            executeWithFallback(ioPool, fallbackPool, fixedPool, task);
        } catch (Exception e) {
            LogUtil.e("ThreadPoolManager", "addTask", e);
        }
    }

    /**
     * 添加一个Receive task
     *
     * @param task 要执行的task
     */
    public void addReceiveCommandTask(Runnable task) {
        try {
            executeWithFallback(receivePool, fallbackPool, fixedPool, task);
        } catch (Exception e) {
            LogUtil.e("ThreadPoolManager", "addReceiveCommandTask", e);
        }
    }

    // The forms the callers use. Background work goes to the io pools (addTask), delayed work to
    // the scheduled pool (scheduleDelayed), ordered work to one serial thread, and screen work to
    // the main thread.

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Made on first use by executeSerial; reset does not stop or replace it.
     */
    private ExecutorService serialPool;

    /** Hands each posted task to the io pools. */
    private static final MessageTransport TRANSPORT = new MessageTransport() {
        @Override
        public void post(Runnable r) {
            INSTANCE.addTask(r);
        }
    };

    public static MessageTransport getTransport() {
        return TRANSPORT;
    }

    public static MessageTransport getMessageTransport() {
        return TRANSPORT;
    }

    /**
     * Returns the fixed pool live at call time, not the first pool of the chain.
     */
    public static Executor getExecutor() {
        return INSTANCE.fixedPool;
    }

    public void execute(Runnable task) {
        addTask(task);
    }

    /** Runs the task after delayMs; 0 runs it now. */
    public void execute(Runnable task, int delayMs) {
        // Any delay of 0 or less, negative ones included, runs the task through addTask; otherwise
        // the ScheduledFuture from scheduleDelayed is discarded.
        if (delayMs <= 0) {
            addTask(task);
        } else {
            scheduleDelayed(task, delayMs);
        }
    }

    public void submit(Runnable task) {
        addTask(task);
    }

    public void post(Runnable task) {
        addTask(task);
    }

    public void runInBackground(Runnable task) {
        addTask(task);
    }

    public void executeBackground(Runnable task) {
        addTask(task);
    }

    public void executeImageTask(Runnable task) {
        addIoTask(task);
    }

    /** Runs tasks one after another, in the order given. */
    public void executeSerial(Runnable task) {
        // The lock stops two threads from each creating a serial executor, and its single thread
        // runs tasks in submission order.
        synchronized (this) {
            if (serialPool == null) {
                serialPool = Executors.newSingleThreadExecutor();
            }
            serialPool.execute(task);
        }
    }

    public ScheduledFuture addDelayedTask(Runnable task, long delayMs) {
        return scheduleDelayed(task, delayMs);
    }

    public ScheduledFuture executeDelayed(Runnable task, long delayMs) {
        return scheduleDelayed(task, delayMs);
    }

    public ScheduledFuture postDelayed(Runnable task, long delayMs) {
        return scheduleDelayed(task, delayMs);
    }

    public ScheduledFuture runDelayed(Runnable task, long delayMs) {
        return scheduleDelayed(task, delayMs);
    }

    public ScheduledFuture schedule(Runnable task, long delayMs) {
        return scheduleDelayed(task, delayMs);
    }

    public void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once, before this method returns; from any other
        // thread it is queued on the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    /** Drops queued and running work and starts with fresh pools, as at sign-out. */
    public void clear() {
        // Work already started is interrupted and queued work is lost; serialPool is untouched.
        reset();
    }
}
