/*
 * Throttles list refreshes for a list backed by a ListDataSource. Reload or redraw requests are
 * merged into timer-driven delayed refreshes, run at once when the list is empty, and held back
 * while the list is scrolling. A Timer thread fires DelayTask, which starts a RefreshTask on the
 * AsyncTask thread pool; that task optionally queries the data source in the background, then sets
 * the list and notifies it unless scrolling has begun. setScrolling must be called on every scroll
 * state change, because leaving the scroll state is what replays a refresh deferred during
 * scrolling.
 */
package com.baidu.hi.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.baidu.hi.list.ListDataSource;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ListUpdateHelper<T> {

    /**
     * Delays in milliseconds as passed to Timer.schedule, each with a floor set in the
     * constructor.
     */
    private final int minInterval;
    private final int scrollingMinInterval;
    private final int maxInterval;

    /**
     * True while a min-delay task is pending; set by scheduleLoad and cleared by whichever
     * DelayTask fires first.
     */
    final AtomicBoolean minTaskStarted = new AtomicBoolean(false);
    final ListDataSource<T> dataSource;

    /**
     * True while a max-delay task is pending, so later delayed requests do not push the max
     * deadline back.
     */
    boolean maxTaskStarted = false;
    final AtomicBoolean isScrolling = new AtomicBoolean(false);
    /**
     * Set when scrolling starts and cleared when a refresh is applied while idle.
     */
    final AtomicBoolean scrolled = new AtomicBoolean(false);
    /**
     * Records that a data query was requested while scrolling, to be replayed when scrolling
     * stops.
     */
    final AtomicBoolean needUpdateAfterScroll = new AtomicBoolean(false);

    private Timer timer;
    private DelayTask minTimerTask;
    private DelayTask maxTimerTask;
    private RefreshTask immediateLoadTask;

    protected ListUpdateHelper(ListDataSource<T> dataSource, int minInterval, int scrollingMinInterval, int maxInterval) {
        this.dataSource = dataSource;

        // Values below the floors of 300, 500 and 1500 are raised to them; e.g. (100, 800, 1000)
        // becomes (300, 800, 1500).
        if (minInterval >= 300) {
            this.minInterval = minInterval;
        } else {
            this.minInterval = 300;
        }

        if (scrollingMinInterval >= 500) {
            this.scrollingMinInterval = scrollingMinInterval;
        } else {
            this.scrollingMinInterval = 500;
        }

        if (maxInterval >= 1500) {
            this.maxInterval = maxInterval;
        } else {
            this.maxInterval = 1500;
        }

    }

    /**
     * 延迟刷新ListView
     *  - 如果DataSource属于空列表, 则认为必须立刻刷新
     *
     * @param delayLoadIfDatasetIsEmpty needSearchDb
     */
    private void scheduleLoad(boolean delayLoad , boolean delayLoadIfDatasetIsEmpty, boolean forceLoad) {
        // delayLoad asks for a merged timer refresh, delayLoadIfDatasetIsEmpty says whether the
        // data source must be queried again, and forceLoad is consulted only when no delay
        // applies.
        if (delayLoad) {
            // Start a delay task if needed

            // 如果当前是滚动状态, 则不刷新ListView
            if (isScrolling.get()) {
                // 但是如果需要更新数据, 则记录下来滚动完成后更新
                needUpdateAfterScroll.compareAndSet(false, delayLoadIfDatasetIsEmpty);
                // compareAndSet only turns the flag on, so a later redraw-only request during the
                // scroll cannot clear a query already recorded.
                LogUtil.I("ListUpdateHelper", "Return | sinceOf SCROLLING | do not refresh right now");
                return;
            }

            // When listData is empty, do not delay the load
            if (dataSource != null && dataSource.isListEmpty()) {
                // Can delay if there is a immediateLoadTask is running
                if (immediateLoadTask != null && immediateLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    // An immediate load is still in flight, so this request stays on the delay
                    // path.
                    LogUtil.I("ListUpdateHelper", "Start delayLoad | since immediateLoadTask is running | do refresh right now | needUpdate:" + delayLoadIfDatasetIsEmpty);
                } else {
                    // An empty list with no immediate load in flight is loaded right away instead
                    // of waiting for the timer.
                    delayLoad = false;
                    LogUtil.I("ListUpdateHelper", "Can not delayLoad | since listData is empty | do refresh right now | needUpdate:" + delayLoadIfDatasetIsEmpty);
                }
            } else {
                LogUtil.I("ListUpdateHelper", "Start delayLoad | since listData is not empty | do refresh right now | needUpdate:" + delayLoadIfDatasetIsEmpty);
            }
        }

        if (delayLoad) {
            // Cancelling the pending min task and purging restarts the min delay from now; the
            // Timer is a daemon, created lazily and reused.
            if (timer != null) {
                if (minTimerTask != null) {
                    minTimerTask.cancel();
                }
                timer.purge();
            } else {
                timer = new Timer(true);
            }

            // If a min task was still pending, its query request carries over, so a pending query
            // plus a new redraw-only request still queries; getAndSet also marks the new min task
            // as pending.
            boolean needUpdate = delayLoadIfDatasetIsEmpty;
            // To Update need confirm the true only when more than one DelayTask at the same time
            // just make the needSearchDb true if there is a DelayTask need refresh db
            if (minTaskStarted.getAndSet(true) && minTimerTask != null
                    && (delayLoadIfDatasetIsEmpty || minTimerTask.getNeedUpdate())) {
                needUpdate = true;
            }
            minTimerTask = new DelayTask(true, needUpdate);

            // The longer scrolling delay is used only when a deferred query exists and the list
            // has scrolled since the last applied refresh.
            if (needUpdateAfterScroll.get() && scrolled.get()) {
                LogUtil.I("ListUpdateHelper", "Start minTimeTask | SCROLLING_MIN_INTERVAL | needUpdate:" + needUpdate);
                timer.schedule(minTimerTask, scrollingMinInterval);
            } else {
                LogUtil.I("ListUpdateHelper", "Start minTimeTask | MIN_INTERVAL | needUpdate:" + needUpdate);
                timer.schedule(minTimerTask, minInterval);
            }

            // every time scheduleTask, all case will contain this if condition for maxDelay
            if (!maxTaskStarted) {
                // Later requests do not reschedule the max task, so continuous requests still
                // refresh. With requests every 200 ms and minInterval 300, the min task keeps
                // being cancelled and the max task fires at 1500 ms, requerying if it or the
                // pending min task asked for it.
                if (maxTimerTask != null) {
                    maxTimerTask.cancel();
                }

                // The max task captures needUpdate as it was when scheduled; when it fires,
                // DelayTask also takes the pending min task's flag into account.
                maxTimerTask = new DelayTask(false, needUpdate);
                timer.schedule(maxTimerTask, maxInterval);
                maxTaskStarted = true;
            }
        } else if (forceLoad) {
            LogUtil.I("ListUpdateHelper", "Start forced load | do refresh right now");
            // 放在idle时再刷新界面
            LogUtil.I("ListUpdateHelper", "Do need to search db");

            // The forced path queries and applies the list on the calling thread; if scrolling,
            // the result is dropped without recording a deferred update.
            List<T> objects = null;
            if (dataSource != null) {
                objects = dataSource.queryList();
                LogUtil.I("ListUpdateHelper", "Adapter" + (objects == null ? 0 : objects.size()));
            }
            if (!isScrolling.get()) {
                LogUtil.I("ListUpdateHelper", "IDLE - Update finished | SET do not need refresh");
                if (dataSource != null) {
                    dataSource.setList(objects);
                }
                if (dataSource != null) {
                    dataSource.notifyDataSetChanged();
                }
                scrolled.set(false);
            }
        } else {
            // If need, start a immediate load task to refresh ListView
            LogUtil.I("ListUpdateHelper", "Start immediate load | do refresh right now");
            // Each call starts a new querying-or-not RefreshTask; earlier tasks keep running
            // alongside it.
            immediateLoadTask = new RefreshTask(delayLoadIfDatasetIsEmpty);
            if (immediateLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
                executeAsyncTask(immediateLoadTask);
            }
        }
    }

    /**
     * Merged refresh that queries the data source again.
     */
    public void requestDelayedLoad() {
        scheduleLoad(true, true, false);
    }

    /**
     * Immediate refresh that skips both the timers and the scroll check and starts a querying
     * RefreshTask now.
     */
    public void requestImmediateLoad() {
        scheduleLoad(false, true, false);
    }

    /**
     * Discards every pending DelayTask; the next delayed request creates a new Timer.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setScrolling(boolean isScrolling) {
        // Acts only on a real state change; a repeated value fails compareAndSet and is ignored.
        if (this.isScrolling.compareAndSet(!isScrolling, isScrolling)) {
            if (!this.isScrolling.get()) {
                // The flag is cleared before requesting, so the replayed load is scheduled as a
                // normal delayed query.
                if (needUpdateAfterScroll.compareAndSet(true, false)) {// If there is a data refresh during scrolling
                    LogUtil.I("ListUpdateHelper", "SET IDLE | need update dateset");
                    requestDelayedLoad();
                } else {
                    LogUtil.I("ListUpdateHelper", "SET IDLE | need refresh listview");
                    refreshListView();
                }
            } else { // SCROLLING_TOUCH_SCROLL SCROLLING_FLING
                scrolled.set(true);
                LogUtil.I("ListUpdateHelper", "SET SCROLL");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void executeAsyncTask(AsyncTask<String, Integer, List<T>> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Merged redraw that notifies the data source without a new query, unless it merges with a
     * pending query request.
     */
    public void refreshListView() {
        scheduleLoad(true, false, false);
    }

    private class DelayTask extends TimerTask {
        private final boolean isMinTask;
        private final boolean needUpdate;

        DelayTask(boolean isMinTask, boolean needUpdate) {
            this.isMinTask = isMinTask;
            this.needUpdate = needUpdate;
        }

        boolean getNeedUpdate() {
            return needUpdate;
        }

        @Override
        public void run() {
            LogUtil.I("ListUpdateHelper", "Min task is started " + minTaskStarted + " Max task is started " + maxTaskStarted + ". Is " + (isMinTask ? "MinTask" : "MaxTask"));
            // Only the first task of the pair to fire does work; it clears both flags, so the
            // other finds its flag false and returns. E.g. the min task fires at 300 ms and
            // refreshes, and the max task at 1500 ms then does nothing.
            if ((isMinTask && minTaskStarted.get()) || (!isMinTask && maxTaskStarted)) {
                minTaskStarted.set(false);
                maxTaskStarted = false;
                LogUtil.I("ListUpdateHelper", "Set Min task is not started false Max task is not started false. Is " + (isMinTask ? "MinTask" : "MaxTask") + " needUpdate:" + needUpdate);

                // Refresh Listview now.
                RefreshTask loadTask = new RefreshTask(needUpdate
                        || (!isMinTask && minTimerTask != null && minTimerTask.getNeedUpdate()));
                if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                    executeAsyncTask(loadTask);
                }
            }
        }
    }

    /**
     * Queries in the background, then applies the result on the UI thread; needSearchDb chooses
     * between reloading the data and only notifying.
     */
    private class RefreshTask extends AsyncTask<String, Integer, List<T>> {
        private boolean needSearchDb;

        RefreshTask(boolean needSearchDb) {
            this.needSearchDb = needSearchDb;
        }

        @Override
        protected List<T> doInBackground(String... params) {
            return loadData(params);
        }

        protected List<T> loadData(String... params) {
            List<T> objects = null;

            if (needSearchDb) {
                LogUtil.I("ListUpdateHelper", "Do need to search db");
                needSearchDb = true;

                if (dataSource != null) {
                    objects = dataSource.queryList();
                    LogUtil.I("ListUpdateHelper", "Adapter" + (objects == null ? 0 : objects.size()));
                }
            } else {
                LogUtil.I("ListUpdateHelper", "Do not need to search db");
            }
            return objects;
        }

        /**
         * Applies the result only when idle. While scrolling, it records a deferred query if this
         * task had one, and setScrolling replays it later.
         */
        protected void handleResult(List<T> objects) {
            if (!isScrolling.get()) {
                if (needSearchDb) {
                    LogUtil.I("ListUpdateHelper", "IDLE - Update finished | SET do not need refresh");
                    if (dataSource != null) {
                        dataSource.setList(objects);
                    }
                } else {
                    LogUtil.I("ListUpdateHelper", "IDLE - Refresh finished | SET do not need refresh");
                }
                if (dataSource != null) {
                    dataSource.notifyDataSetChanged();
                }
                scrolled.set(false);
            } else {
                needUpdateAfterScroll.compareAndSet(false, needSearchDb);
                LogUtil.I("ListUpdateHelper", "SCROLLING - Did not refresh");
            }
        }

        @Override
        protected void onPostExecute(List<T> objects) {
            handleResult(objects);
        }
    }
}
