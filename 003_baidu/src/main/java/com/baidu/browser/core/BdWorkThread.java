/*
 * Runs listener work on a dedicated looper thread and tracks its progress with a Status value. On
 * first use, startWork starts the thread and parks its message until onLooperPrepared has built
 * the private handler, which then passes it to process. Later calls only report the current status
 * to the listener. process throttles by interval and keeps at most one queued job, which onProcess
 * runs. A listener that calls waitForResult during a job holds the thread in WAITING until
 * notifyToResult or an optional timeout.
 */
package com.baidu.browser.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.browser.core.util.BdLog;

public class BdWorkThread extends HandlerThread {

    private static final String LOG_TAG = BdWorkThread.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * With -1, process accepts every call unless the clock has moved back before mLastWorkTime.
     */
    public static final long DEFAULT_INTERVAL = -1;

    /**
     * A negative timeout means no timeout message is scheduled while WAITING.
     */
    public static final long DEFAULT_TIMEOUT = -1;

    private static final int MSG_PROCESS = 1;

    private static final int MSG_PROCESS_TIMEOUT = 2;

    public interface IWorkThreadListener {

        public void onWorkThreadProcess(final Message msg);

        public void onWorkThreadProcessTimeout();

        public void onWorkThreadStartWorkingStatus(final Message msg);

        public void onWorkThreadStartProcessStatus(final Message msg);

        public void onWorkThreadStartWaitingStatus(final Message msg);

        public void onWorkThreadStartRunningStatus(final Message msg);
    }

    public enum Status {
        PENDING, // 默认状态
        RUNNING, // 已经start
        WORKING, // processing
        PROCESS, // 进入处理Message的状态
        WAITING,  // 等待唤醒
    }

    private long mInterval;

    private long mTimeout;

    private boolean mLastWorkResult;

    private long mLastWorkTime;

    private Handler mPrivateHandler;

    private IWorkThreadListener mListener;

    private Message mMessage;

    private volatile Status mStatus;

    private final Object mLock = new Object();

    public BdWorkThread(final String name, final IWorkThreadListener listener) {
        super(name);

        mListener = listener;
        mStatus = Status.PENDING;

        mInterval = DEFAULT_INTERVAL;
        mTimeout = DEFAULT_TIMEOUT;
    }

    /**
     * Runs on the worker thread. Listener exceptions and errors are swallowed so a failing job
     * does not end the looper, and mLastWorkTime is stamped before the call, so the interval
     * counts from the start of a job.
     */
    private void onProcess(final Message message) {

        mStatus = Status.PROCESS;

        mLastWorkTime = System.currentTimeMillis();

        try {
            if (mListener != null) {
                mListener.onWorkThreadProcess(message);
            }
        } catch (Exception e) {
        } catch (Error error) {
        }

        // Still PROCESS means the listener did not call waitForResult, so the job is done.
        // Otherwise, with timeout 1000, a WAITING thread gets MSG_PROCESS_TIMEOUT after 1000 ms
        // unless notifyToResult removes it first.
        if (mStatus == Status.PROCESS) {
            mStatus = Status.RUNNING;
        } else {
            synchronized (mLock) {
                if (mStatus == Status.WAITING && mTimeout >= 0) {
                    Message timeoutMsg = mPrivateHandler.obtainMessage(MSG_PROCESS_TIMEOUT);
                    mPrivateHandler.sendMessageDelayed(timeoutMsg, mTimeout);
                }
            }
        }
    }

    private void onProcessTimeout() {
        try {
            if (mListener != null) {
                mListener.onWorkThreadProcessTimeout();
            }
        } catch (Exception e) {
        } catch (Error error) {
        }
    }

    public long getInterval() {
        return mInterval;
    }

    public boolean getLastWorkResult() {
        return mLastWorkResult;
    }

    public long getLastWorkTime() {
        return mLastWorkTime;
    }

    public final Status getStatus() {
        return mStatus;
    }

    public long getTimeout() {
        return mTimeout;
    }

    /**
     * Does nothing outside WAITING; otherwise it ends the wait and cancels the pending timeout.
     */
    public void notifyToResult() {
        synchronized (mLock) {
            if (mStatus == Status.WAITING) {
                mStatus = Status.RUNNING;
                mPrivateHandler.removeMessages(MSG_PROCESS_TIMEOUT);
            }
        }
    }

    /**
     * Runs on the worker thread before its loop starts; the message parked by startWork can only
     * be dispatched once this handler exists, and is then cleared.
     */
    @Override
    protected void onLooperPrepared() {
        synchronized (mLock) {
            if (mPrivateHandler == null) {
                mPrivateHandler = new Handler(getLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_PROCESS:
                                onProcess((Message)msg.obj);
                                break;

                            case MSG_PROCESS_TIMEOUT:
                                onProcessTimeout();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
            process(mMessage);
            mMessage = null;
        }
    }

    /**
     * Needs more than mInterval ms since the last job started: with interval 1000 and last work at
     * 5000, a call at 5800 is dropped and one at 6001 goes through. An accepted call replaces any
     * queued job and cancels a pending timeout.
     */
    public void process(final Message msg) {
        if (System.currentTimeMillis() - mLastWorkTime > mInterval) {
            mStatus = Status.WORKING;
            mPrivateHandler.removeMessages(MSG_PROCESS);
            mPrivateHandler.removeMessages(MSG_PROCESS_TIMEOUT);
            mPrivateHandler.obtainMessage(MSG_PROCESS, msg).sendToTarget();
        }
    }

    public void setInterval(final long interval) {
        mInterval = interval;
    }

    public void setLastWorkResult(final boolean result) {
        mLastWorkResult = result;
    }

    public void setTimeout(final long timeout) {
        mTimeout = timeout;
    }

    /**
     * A Thread can be started only once, so if start() throws, the status and the parked message
     * are rolled back before rethrowing. While alive, a PENDING status such as stopWork leaves
     * throws, and any other status goes to its listener callback without processing the message.
     */
    public void startWork(final Message msg) throws IllegalThreadStateException {
        synchronized (mLock) {
            BdLog.w(LOG_TAG, "startWork---> status:" + mStatus + " isAlive:" + isAlive());
            if (!isAlive()) {
                mStatus = Status.WORKING;
                mMessage = msg;
                try {
                    start();
                } catch (IllegalThreadStateException e) {
                    mStatus = Status.PENDING;
                    mMessage = null;
                    throw e;
                }
            } else {
                if (mStatus == Status.PENDING) {
                    throw new IllegalThreadStateException();
                }
                if (mStatus == Status.RUNNING) {
                    if (mListener != null)
                    mListener.onWorkThreadStartRunningStatus(msg);
                } else if (mStatus == Status.WORKING) {
                    if (mListener != null)
                    mListener.onWorkThreadStartWorkingStatus(msg);
                } else if (mStatus == Status.PROCESS) {
                    if (mListener != null)
                    mListener.onWorkThreadStartProcessStatus(msg);
                } else if (mStatus == Status.WAITING) {
                    if (mListener != null)
                    mListener.onWorkThreadStartWaitingStatus(msg);
                } else {
                    throw new IllegalThreadStateException("Abnormal status!!!");
                }
            }
        }
    }

    /**
     * Drops the listener and queued messages and quits the looper, after which this thread cannot
     * be started again.
     */
    public void stopWork() {
        synchronized (mLock) {
            mStatus = Status.PENDING;
            mMessage = null;
            mListener = null;
            if (mPrivateHandler != null) {
                mPrivateHandler.removeMessages(MSG_PROCESS);
                mPrivateHandler.removeMessages(MSG_PROCESS_TIMEOUT);
            }
            quit();

        }
    }

    /**
     * Takes effect only in PROCESS, that is while onWorkThreadProcess runs; onProcess then reads
     * WAITING to schedule the timeout.
     */
    public void waitForResult() {
        synchronized (mLock) {
            if (mStatus == Status.PROCESS) {
                mStatus = Status.WAITING;
            }
        }
    }
}
