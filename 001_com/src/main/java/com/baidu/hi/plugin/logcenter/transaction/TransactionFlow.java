/*
 * Dispatches log-center work to TransactionThreadPool. Each public method builds a fresh
 * transaction from the LogCenter's preference and client, hands it over, and returns without
 * waiting; the transactions run their own checks when executed.
 */
package com.baidu.hi.plugin.logcenter.transaction;

import android.content.Context;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;
import com.baidu.hi.plugin.logcenter.LogCenter;

public class TransactionFlow {

    private LogCenter logCenter;

    public TransactionFlow(LogCenter logCenter) {
        this.logCenter = logCenter;
        DebugLogUtil.i("TransactionFlow initializing.");
    }

    /**
     * clear overdue log
     */
    public void clearLog() {
        // A null LogCenter schedules nothing; the clear task needs no context.
        if (logCenter != null) {
            DebugLogUtil.i("TransactionFlow start to clear overdue logs.");
            TransactionThreadPool.execute(
                    new ClearLogTransaction(
                            logCenter.getLogPreference(),
                            logCenter.getLogClient()));

        }
    }

    /**
     * upload the periodic log.
     *
     * @param context context
     */
    public void periodicLogUpload(Context context) {
        // The context is not checked here; a null one is passed on, and the periodic run returns
        // at once.
        if (logCenter != null) {
            DebugLogUtil.i("TransactionFlow start to upload periodic logs.");
            TransactionThreadPool.execute(
                    new PeriodicLogUploadTransaction(
                            context,
                            logCenter.getLogPreference(),
                            logCenter.getLogClient()));
        }
    }

    /**
     * upload the rescheduled log
     *
     * @param context context
     */
    public void rescheduledLogUpload(Context context) {
        // Unlike the other methods, the guard here is on the context; a null context schedules
        // nothing.
        if (context != null) {
            DebugLogUtil.i("TransactionFlow start to upload rescheduled logs.");
            TransactionThreadPool.execute(
                    new RescheduledLogUploadTransaction(
                            context,
                            logCenter.getLogPreference(),
                            logCenter.getLogClient()));
        }
    }

    /**
     * upload the specific log
     *
     * @param context context
     */
    public void specificLogUpload(Context context) {
        // With force upload set this can send over mobile data; a null context still reaches the
        // pool, where run() returns.
        if (logCenter != null) {
            DebugLogUtil.i("TransactionFlow start to upload specific logs.");
            TransactionThreadPool.execute(
                    new SpecificLogUploadTransaction(
                            context,
                            logCenter.getLogPreference(),
                            logCenter.getLogClient()));
        }
    }
}
