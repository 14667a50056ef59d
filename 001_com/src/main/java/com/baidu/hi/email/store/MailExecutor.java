/*
 * A single shared scheduler that keeps a list of pending ExchangeSyncTasks and runs them on a pool
 * of three threads. addTask drops a task equal to one already listed; otherwise it registers this
 * instance as the task's listener and submits the task. onTaskFinished then takes the task off the
 * list. attachToExisting and cancelTask locate a task through its execute(item) match test, and
 * every change to the list happens while holding this instance's monitor.
 */
package com.baidu.hi.email.store;

import com.baidu.hi.utils.LogUtil;
import com.baidu.mail.utils.LogUtils;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * for fetch message and other.
 *
 */
public class MailExecutor implements ExchangeSyncTask.TaskListener {

    private static final String TAG = MailExecutor.class.getSimpleName();

    /** Error codes the email tasks pass to ResultListener.onError (see FetchMessageTask). */
    public static final int FETCH_ERROR_CODE_NETWORK_ERROR = 1;
    public static final int FETCH_ERROR_CODE_AUTH_FAILED = 2;

    /**
     * findTask and containsTask read this list without locking; callers in this class call them
     * while holding the monitor.
     */
    private final LinkedList<ExchangeSyncTask> tasks = new LinkedList<ExchangeSyncTask>();

    /**
     * At most three tasks run at once, and later tasks wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static MailExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void removeTask(ExchangeSyncTask task) {
        synchronized (this) {
            LogUtil.d(TAG, "removeTask start " + tasks.size());
            tasks.remove(task);
            LogUtil.d(TAG, "removeTask end " + tasks.size());
        }
    }

    ExchangeSyncTask findTask(EmailItem item) {
        for (ExchangeSyncTask task : tasks) {
            // The first task whose execute(item) returns true is taken as the one handling that
            // item.
            if (task.execute(item)) {
                return task;
            }
        }
        return null;
    }

    private boolean containsTask(ExchangeSyncTask task) {
        for (ExchangeSyncTask task2 : tasks) {
            if (task2.equals(task)) {
                return true;
            }
        }
        return false;
    }

    public ExchangeSyncTask attachToExisting(EmailItem item, ExchangeSyncTask.ResultListener listener) {
        synchronized (this) {
            ExchangeSyncTask task = findTask(item);
            if (task != null) {
                task.setListener(listener);
                return task;
            } else {
                return null;
            }
        }
    }

    @Override
    public void onTaskFinished(ExchangeSyncTask task) {
        // cancelTask removes a task from the list before cancelling it, so a canceled task needs
        // no removal here.
        if (task.isCanceled()) {
            return;
        }
        removeTask(task);
    }

    /**
     * 添加fetch任务
     *
     * @param task FetchMessageTask
     */
    public void addTask(ExchangeSyncTask task) {
        synchronized (this) {
            LogUtil.d(TAG, "addFetchTask:" + task);
            if (containsTask(task)) {
                LogUtil.d(TAG, "addFetchTask: task exist");
            } else {
                tasks.add(task);
                // The listener is set before submission so that onTaskFinished is already in place
                // when the task completes.
                task.setTaskListener(this);
                executor.execute(task);
            }
        }
    }

    /**
     * 取消任务
     *
     * @param item EmailItem
     */
    public boolean cancelTask(EmailItem item) {
        synchronized (this) {
            LogUtils.d(TAG, "Email::DEBUG, cancel Task:" + tasks.size());
            for (ExchangeSyncTask task : tasks) {
                if (task.execute(item)) {
                    // The return follows at once, so the loop never continues over the list after
                    // this removal.
                    tasks.remove(task);
                    // isReady is read before cancel(), and that value is what the caller gets
                    // back.
                    boolean canCancel = task.isReady();
                    LogUtils.d(TAG, "Email::DEBUG, canCancel" + canCancel);
                    task.cancel();
                    return canCancel;
                }
            }
            return false;
        }
    }

    /**
     * The JVM's class initialization creates the instance on the first getInstance call.
     */
    private static class InstanceHolder {
        static final MailExecutor INSTANCE = new MailExecutor();
    }
}
