/*
 * Shows the chat list's connection and sync progress as a title text, a progress bar and a network
 * error bar, driven by a background AsyncTask state machine. Callers report events through
 * startTunnelConnect, endTunnelConnect and endReceiveMsg, which set the tunnelConnected,
 * retryTunnelConnected and msgSynced flags. The task polls those flags from a worker thread, moves
 * through connecting, retry, message sync and no-connection states, and publishes each state to
 * the UI thread. There, applyStatus stores it in currentStatus and redraws the attached
 * StatusView. The running flag and updateTask keep at most one such task started from the start
 * and end methods; stopUpdateStatus ends it through stopRequested or cancellation.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.NetworkDetails;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.chat.viewstub.BottomTipListener;
import com.baidu.hi.common.refresh.AccountRefresher;
import com.baidu.hi.common.refresh.ChatRefresher;
import com.baidu.hi.common.refresh.ConfigRefresher;
import com.baidu.hi.common.refresh.ContactsRefresher;
import com.baidu.hi.common.refresh.EappStaffRefresher;
import com.baidu.hi.common.refresh.PeerListRefresher;
import com.baidu.hi.eapp.logic.TutorialLogic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.fileshare.GroupFileLogic;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.utils.LocalLogForwarder;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LoginAlarmReport;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;
import com.baidu.hi.webapp.core.webview.cachemannager.WebviewCacheManager;
import com.baidu.hi.widget.MainTabWidgetState;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConversationStatusUpdateLogic {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to an
     * object that is not fully built.
     */
    private static volatile ConversationStatusUpdateLogic instance = null;
    /**
     * Cached ConversationStatus string array, indexed by ConversationStatus.value; it is reloaded
     * whenever the app locale differs from locale.
     */
    private String[] statusTexts;
    private Locale locale;
    /**
     * The task most recently started by startTunnelConnect or endTunnelConnect; the stop-only task
     * made in stopUpdateStatus is never stored here.
     */
    private StatusUpdateTask updateTask;

    private ConversationStatusUpdateLogic() {
    }

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static ConversationStatusUpdateLogic getInstance() {
        if (instance == null) {
            synchronized (ConversationStatusUpdateLogic.class) {
                if (instance == null) {
                    instance = new ConversationStatusUpdateLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Set by endReceiveMsg and cleared by startTunnelConnect; waitMsgSync polls it from the worker
     * thread.
     */
    boolean msgSynced = false;

    private void clearRetryTunnelConnected() {
        retryTunnelConnected = false;
    }

    private void setRetryTunnelConnected() {
        retryTunnelConnected = true;
    }

    private void clearTunnelConnected() {
        tunnelConnected = false;
    }

    private void setTunnelConnected() {
        tunnelConnected = true;
    }

    private void clearMsgSynced() {
        msgSynced = false;
    }

    private void setMsgSynced() {
        msgSynced = true;
    }

    /**
     * Runs on the UI thread from applyStatus or from the public refresh methods, and does nothing
     * unless MainTabWidgetState.tabStatus is 0 and a view with an activity is attached.
     */
    private void refreshProgressView() {
        if (MainTabWidgetState.tabStatus == 0) {
            if (view != null && view.getActivity() != null) {
                if (view.getTextView() != null) {
                    // Reloading when the locale changes keeps the cached texts in the current
                    // language without reading resources on every update.
                    if (statusTexts == null || !HiApplication.getLocale().equals(locale)) {
                        statusTexts = view.getActivity().getResources().getStringArray(R.array.ConversationStatus);
                        locale = HiApplication.getLocale();
                    }
                    // currentStatus only takes published values (0 to 5) or its initial
                    // finishUpdate (3), so the index is never negative; noConnection, for example,
                    // needs at least six array entries or the text stays as it was.
                    if (statusTexts != null && statusTexts.length > currentStatus.value) {
                        String text = statusTexts[currentStatus.value];
                        view.getTextView().setText(text);
                        LogUtil.i(LOG_TAG, "naviTitle set text: " + text);
                    }
                }
                if (view.getProgressBar() != null) {
                    int visibility;
                    // The spinner shows only in the three states that are still waiting on
                    // something; finishUpdate, updateTimeout and noConnection hide it.
                    if (currentStatus == ConversationStatus.connecting
                            || currentStatus == ConversationStatus.retryConnecting
                            || currentStatus == ConversationStatus.receiveMessage) {
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }
                    view.getProgressBar().setVisibility(visibility);
                    LogUtil.i(LOG_TAG, "progressBar set visibility: " + visibility);
                }
            }
        }
    }

    /**
     * Chooses the bottom bar from currentStatus: retryConnecting and noConnection show a message
     * whose bar and action clicks both open NetworkDetails. The "type" extra tells the two cases
     * apart.
     */
    private void refreshNetworkBar() {
        if (MainTabWidgetState.tabStatus == 0) {
            if (ConversationStatus.retryConnecting == currentStatus) {
                if (view != null) {
                    view.showNetworkExceptionBar(false, com.baidu.hi.email.R.string.alert_bad_network_and_check,
                            new BottomTipListener() {
                        @Override
                        public void onBarClick() {
                            if (view != null && view.getActivity() != null) {
                                Intent intent = new Intent(view.getActivity().getBaseContext(), NetworkDetails.class);
                                intent.putExtra("type", "bad_");
                                view.getActivity().startActivity(intent);
                            }
                        }

                        @Override
                        public void onActionClick() {
                            if (view != null && view.getActivity() != null) {
                                Intent intent = new Intent(view.getActivity().getBaseContext(), NetworkDetails.class);
                                intent.putExtra("type", "bad_");
                                view.getActivity().startActivity(intent);
                            }
                        }
                    });
                }
            } else if (ConversationStatus.noConnection == currentStatus) {
                if (view != null) {
                    view.showNetworkExceptionBar(false, com.baidu.hi.email.R.string.alert_no_network_and_check,
                            new BottomTipListener() {
                        @Override
                        public void onBarClick() {
                            if (view != null && view.getActivity() != null) {
                                Intent intent = new Intent(view.getActivity().getBaseContext(), NetworkDetails.class);
                                intent.putExtra("type", "no_");
                                view.getActivity().startActivity(intent);
                            }
                        }

                        @Override
                        public void onActionClick() {
                            if (view != null && view.getActivity() != null) {
                                Intent intent = new Intent(view.getActivity().getBaseContext(), NetworkDetails.class);
                                intent.putExtra("type", "no_");
                                view.getActivity().startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                // Every other state, and every other tab below, gets the true, 0, null call that
                // the exception branches never use.
                if (view != null) {
                    view.showNetworkExceptionBar(true, 0, null);
                }
            }
        } else {
            if (view != null) {
                view.showNetworkExceptionBar(true, 0, null);
            }
        }
    }

    /**
     * Implemented by the screen that hosts the status; any getter may return null and each use
     * checks it first.
     */
    public interface StatusView {

        Activity getActivity();

        TextView getTextView();

        View getProgressBar();

        void showNetworkExceptionBar(boolean bl, int exceptionId, BottomTipListener listener);
    }

    /**
     * value is both the published state's identity (applyStatus compares it) and the index into
     * the string array; name is used only in logs.
     */
    private enum ConversationStatus {
        init(-1, "init"),
        connecting(0, "connecting"),
        retryConnecting(1, "retry_connecting"),
        receiveMessage(2, "receive_message"),
        finishUpdate(3, "finish_update"),
        updateTimeout(4, "update_timeout"),
        noConnection(5, "no_connection");

        final int value;
        final String name;

        ConversationStatus(int value, String name) {
            this.value = value;
            this.name = name;
        }
    }

    /**
     * Worker that runs the state machine; all waits sleep on its background thread, and each state
     * change reaches the UI through publishProgress and onProgressUpdate.
     */
    private class StatusUpdateTask extends AsyncTask<Void,
            ConversationStatus, Boolean> {
        /**
         * Set from other threads by stopUpdateStatus; each wait loop checks it before sleeping,
         * and waitNoConnection checks it after sleeping, so a stop takes effect within one sleep
         * interval.
         */
        boolean stopRequested = false;
        /**
         * Cleared only in finishExecution; a cancelled task never reaches that, so it keeps
         * reading true.
         */
        boolean active = true;
        /**
         * Set when the retry phase times out or is stopped; it only changes which log line
         * waitNoConnection writes before publishing noConnection.
         */
        private boolean connectFailed = false;

        private void publishConnecting() {
            //连接中
            publishProgress(ConversationStatus.connecting);
        }

        private void publishRetryConnecting() {
            //重连中
            publishProgress(ConversationStatus.retryConnecting);
        }

        private void publishReceiveMessage() {
            publishProgress(ConversationStatus.receiveMessage);
        }

        private void publishUpdateTimeout() {
            publishProgress(ConversationStatus.updateTimeout);
        }

        private void publishNoConnection() {
            publishProgress(ConversationStatus.noConnection);
        }

        /**
         * Waits once for totalTime, then decides whether to go back to connecting (true) or stop
         * in noConnection (false). Unlike the other waits it publishes nothing before sleeping, so
         * the first path from init with no network shows noConnection only after the 2000 ms wait.
         */
        private boolean waitNoConnection(int totalTime) {
            LogUtil.w(LOG_TAG, "No Connection Start");

            // A cancelled task returns at once without publishing anything.
            if (isCancelled()) {
                LogUtil.e(LOG_TAG, "No Connection is cancelled");
                return false;
            }

            // cancel(true) interrupts this sleep; the exception is only logged and isCancelled is
            // not checked again, so the flag test below still runs.
            try {
                Thread.sleep(totalTime);
                LogUtil.w(LOG_TAG, "No Connection Complete");
            } catch (InterruptedException e) {
                LogUtil.w(LOG_TAG, "No Connection Sleep Exception", e);
            }

            // After the fixed wait, unless a stop was requested, any of the two tunnel flags or a
            // live network sends the state machine back to connecting; otherwise the chain ends
            // in noConnection.
            if (!stopRequested && (tunnelConnected || retryTunnelConnected || NetworkUtil2.isConnected())) {
                return true;
            }

            if (connectFailed) {
                LogUtil.e(LOG_TAG, "No Connection isConnectedFailed is true");
                publishNoConnection();
                return false;
            }
            publishNoConnection();
            return false;
        }

        private void notifyFinish() {
            publishProgress(ConversationStatus.finishUpdate);
        }

        /**
         * Polls retryTunnelConnected every singleTime ms until it is set (true), until a stop or
         * cancel (false), or until the time runs out (false).
         */
        private boolean waitRetryTunnelConnect(int singleTime, int totalTime) {
            LogUtil.w(LOG_TAG, "Retry Tunnel Connect Start " + retryTunnelConnected);

            int connectingMilliSecond = 0;
            while (true) {
                if (stopRequested || isCancelled()) {
                    LogUtil.e(LOG_TAG, "Retry Tunnel Connect is cancelled " +
                            retryTunnelConnected);
                    return false;
                }

                if (retryTunnelConnected) {
                    LogUtil.w(LOG_TAG, "Retry Tunnel Connect Complete " + connectingMilliSecond);
                    return true;
                }

                LogUtil.i(LOG_TAG, "Retry Tunnel Connect-ing " + connectingMilliSecond);
                try {
                    Thread.sleep(singleTime);
                } catch (InterruptedException e) {
                    LogUtil.w(LOG_TAG, "Retry Tunnel Connect Sleep Exception " +
                            retryTunnelConnected, e);
                }

                //UI setting
                connectingMilliSecond += singleTime;
                // With singleTime 1000 the first tick already reaches 1000, so retryConnecting is
                // published after one second and again on every later tick; applyStatus drops the
                // repeats.
                if (connectingMilliSecond >= 1000) {
                    publishRetryConnecting();
                }
                // Strict greater-than: with 1000 and 50000, the loop times out after the 51st
                // sleep, at 51000 ms.
                if (connectingMilliSecond > totalTime) {
                    LogUtil.e(LOG_TAG, "Retry Tunnel Connect Timeout " +
                            retryTunnelConnected);
                    //超时
                    return false;
                }
            }
        }

        /**
         * Recursive step of the state machine: each call acts on taskStatus, sets the next state
         * and calls itself. It returns true when a final state is reached and false when the depth
         * limit is exceeded. The lock is on the task itself and is reentrant, so the nested calls
         * take it again without blocking.
         */
        private boolean update(int time) {
            synchronized (this) {
                LogUtil.i(LOG_TAG, "====> update to " + taskStatus.name);
                // Limits recursion: starting from update(0), calls with time 0 to 100 run, and a
                // call with 101 returns false, for example after many noConnection-to-connecting
                // loops.
                if (time > 100) {
                    return false;
                }
                time++;
                boolean tc;
                switch (taskStatus) {
                    case init:
                        if (NetworkUtil2.isConnected()) {
                            taskStatus = ConversationStatus.connecting;

                        } else {
                            taskStatus = ConversationStatus.noConnection;
                        }
                        // Neither branch publishes here; connecting is shown by waitTunnelConnect
                        // after a second, and noConnection only by waitNoConnection.
                        tc = update(time);
                        break;
                    case connecting:
                        if (waitTunnelConnect(500, 10000)) {
                            taskStatus = ConversationStatus.receiveMessage;
                        } else {
                            taskStatus = ConversationStatus.retryConnecting;
                        }
                        tc = update(time);
                        break;
                    case retryConnecting:
                        if (waitRetryTunnelConnect(1000, 50000)) {
                            taskStatus = ConversationStatus.receiveMessage;
                        } else {
                            taskStatus = ConversationStatus.noConnection;
                            // A stop request also lands here, because waitRetryTunnelConnect
                            // returns false on stopRequested, so stopping from the connecting
                            // phase ends in noConnection.
                            connectFailed = true;
                        }
                        tc = update(time);
                        break;
                    case receiveMessage:
                        // Either result is published before the state changes; a stop or a 60500
                        // ms wait both publish updateTimeout.
                        if (waitMsgSync(500, 10000)) {
                            notifyFinish();
                            taskStatus = ConversationStatus.finishUpdate;
                        } else {
                            publishUpdateTimeout();
                            taskStatus = ConversationStatus.updateTimeout;
                        }
                        tc = update(time);
                        break;
                    // Only this state can loop back to connecting; its false result ends the chain
                    // with true.
                    case noConnection:
                        if (waitNoConnection(2000)) {
                            taskStatus = ConversationStatus.connecting;
                            tc = update(time);
                        } else {
                            tc = true;
                        }
                        break;
                    case finishUpdate:
                        tc = true;
                        break;
                    // Reached for updateTimeout; init never gets here, because it is the first
                    // case above.
                    default:
                        tc = true;
                        break;
                }
                return tc;
            }
        }

        /**
         * Polls tunnelConnected every singleTime ms; true once it is set, false on stop, cancel or
         * timeout.
         */
        private boolean waitTunnelConnect(int singleTime, int totalTime) {
            LogUtil.w(LOG_TAG, "Tunnel Connect Start " + tunnelConnected);

            int connectingMilliSecond = 0;
            while (true) {
                if (stopRequested || isCancelled()) {
                    LogUtil.e(LOG_TAG, "Tunnel Connect is cancelled " + tunnelConnected);
                    return false;
                }
                if (tunnelConnected) {
                    //连接成功
                    LogUtil.w(LOG_TAG, "Tunnel Connect Complete " + connectingMilliSecond);
                    return true;
                }
                //连接中
                LogUtil.i(LOG_TAG, "Tunnel Connect-ing " + connectingMilliSecond);
                // An interrupt from cancel(true) is only logged; the next loop turn sees
                // isCancelled and returns false.
                try {
                    Thread.sleep(singleTime);
                } catch (InterruptedException e) {
                    LogUtil.w(LOG_TAG, "Tunnel Connect Sleep Exception " +
                            tunnelConnected, e);
                }

                //UI setting
                connectingMilliSecond += singleTime;
                // With 500 ms ticks nothing is published after the first sleep (500), so a tunnel
                // that comes up within that half second never shows connecting.
                if (connectingMilliSecond >= 1000) {
                    publishConnecting();
                }
                // With 500 and 10000 the wait ends after the 21st sleep, at 10500 ms, because
                // 10000 is not greater than 10000.
                if (connectingMilliSecond > totalTime) {
                    //连接中超时
                    LogUtil.e(LOG_TAG, "Tunnel Connect Timeout " + tunnelConnected);
                    return false;
                }

            }
        }

        /**
         * Polls msgSynced every singleTime ms; totalTime only marks when a finish is published,
         * and the wait itself gives up after 60000 ms.
         */
        private boolean waitMsgSync(int singleTime, int totalTime) {
            LogUtil.w(LOG_TAG, "Msg Sync Start " + msgSynced);

            int syncingMilliSecond = 0;
            while (true) {
                if (stopRequested || isCancelled()) {
                    LogUtil.e(LOG_TAG, "Msg Sync is cancelled " + msgSynced);
                    return false;
                }
                if (msgSynced) {
                    LogUtil.w(LOG_TAG, "Msg Sync Complete " + syncingMilliSecond);
                    return true;
                }
                LogUtil.i(LOG_TAG, "Msg Sync-ing " + syncingMilliSecond);
                try {
                    Thread.sleep(singleTime);
                } catch (InterruptedException e) {
                    LogUtil.w(LOG_TAG, "Msg Sync Sleep Exception " + msgSynced, e);
                }

                //UI setting
                syncingMilliSecond += singleTime;
                if (syncingMilliSecond >= 1000) {
                    publishReceiveMessage();
                }

                // An exact match, so this fires only when totalTime is a multiple of singleTime;
                // with 500 and 10000 it fires on the 20th tick. The loop keeps waiting afterwards.
                if (syncingMilliSecond == totalTime) {
                    LogUtil.e(LOG_TAG, "Msg Sync Timeout " + msgSynced);
                    notifyFinish();
                }

                // With 500 ms ticks this is first true at 60500 ms, the 121st sleep, when an alarm
                // report is submitted before returning false.
                if (syncingMilliSecond > 60000) {
                    LogUtil.e(LOG_TAG, "SPECIFIC::Msg Sync timeout");
                    //msg sync timeout
                    LocalLogForwarder.getInstance().submit(new LoginAlarmReport(1));
                    return false;
                }
            }
        }

        /**
         * Runs on the executor thread; all waiting and recursion happen inside this call.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return runStatusUpdate(params);
        }

        /**
         * Runs on the UI thread, so view updates here are allowed. Progress posted after the task
         * is cancelled is not delivered.
         */
        @Override
        protected void onProgressUpdate(ConversationStatus... values) {
            applyStatus(values);
        }

        /**
         * Called only when the task was not cancelled; a cancelled task gets onCancelled instead,
         * which this class does not override.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            finishExecution(result);
        }

        protected Boolean runStatusUpdate(Void... params) {
            LogUtil.i(LOG_TAG, "====> doInBackground start update " +
                    "conversation status ...");
            LogUtil.i(LOG_TAG, "now application status is " + HiApplication.getAppStatus2() +
                    " now network status is " +
                    NetworkUtil2.isNetworkConnected(HiApplication.context));

            // Each run starts from init, so the first step rechecks network connectivity whatever
            // the last shown state was.
            taskStatus = ConversationStatus.init;

            return update(0);
        }

        protected void applyStatus(ConversationStatus... values) {
            // States are published on every poll tick, so this comparison keeps repeated values
            // from redrawing the view.
            if (currentStatus.value != values[0].value) {
                LogUtil.i(LOG_TAG, "====> onProgressUpdate value is " + values[0]);
                currentStatus = values[0];
                refreshNowProgressStatus();
                refreshNowNetworkStatus();
            }
        }

        protected void finishExecution(Boolean running) {
            if (running) {
                LogUtil.i(LOG_TAG, "====>onPostExecute end update conversation status.");
            } else {
                LogUtil.w(LOG_TAG, "====>onPostExecute running error.");
            }
            // Clears the outer running flag even when this task was the stop-only task from
            // stopUpdateStatus.
            ConversationStatusUpdateLogic.this.running.set(false);
            active = false;
        }
    }

    /**
     * Set by endTunnelConnect(true) and cleared by startTunnelConnect; read by waitTunnelConnect
     * and waitNoConnection on the worker thread.
     */
    boolean tunnelConnected = false;

    /**
     * Set together with tunnelConnected, so a task waiting in either connect phase sees the same
     * success.
     */
    boolean retryTunnelConnected = false;

    private static final String LOG_TAG = "ConversationStatusUpdateLogic";

    /**
     * True from when start or endTunnelConnect launches a task until stopUpdateStatus or that
     * task's onPostExecute clears it; compareAndSet on it decides who may start a task.
     */
    final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Written only by the worker thread, in runStatusUpdate and update.
     */
    ConversationStatus taskStatus;

    /**
     * Last state shown on screen, read and written on the UI thread; it starts as finishUpdate, so
     * no progress shows before the first task publishes.
     */
    ConversationStatus currentStatus = ConversationStatus.finishUpdate;

    StatusView view;

    /**
     * Begins a new connection attempt: resets all three flags, then starts a task only if none is
     * marked running. A task that is already running simply waits again for the cleared flags.
     */
    public void startTunnelConnect() {
        LogUtil.w(LOG_TAG, "startTunnelConnect isRunning:" + running.get());
        clearTunnelConnected();
        clearRetryTunnelConnected();
        clearMsgSynced();

        if (running.compareAndSet(false, true)) {
            // active can still be true when running is false, for example after stopUpdateStatus
            // while the old task sleeps in waitNoConnection, or after a cancel. That leftover task
            // is cancelled before its replacement starts.
            if (updateTask != null && updateTask.active) {
                LogUtil.w(LOG_TAG, "startTunnelConnect cancel previous task");
                updateTask.cancel(true);
            }
            updateTask = new StatusUpdateTask();
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Only logs; message sync progress is driven by endReceiveMsg setting msgSynced.
     */
    public void startReceiveMsg() {
        LogUtil.w(LOG_TAG, "startReceiveMsg");
    }

    public void refreshNowProgressStatus() {
        LogUtil.i(LOG_TAG, "refreshNowConversationProgressStatus: " + currentStatus);
        refreshProgressView();
    }

    public void refreshNowNetworkStatus() {
        LogUtil.i(LOG_TAG, "refreshNowConversationNetworkStatus: " + currentStatus);
        refreshNetworkBar();
    }

    public void setView(StatusView view) {
        this.view = view;

    }

    /**
     * On success the flags let a waiting task move on at its next poll. If nothing is running, a
     * fresh task goes init, connecting, and straight to receiveMessage, since tunnelConnected is
     * already set. On failure the attempt is stopped.
     */
    public void endTunnelConnect(boolean success) {
        LogUtil.w(LOG_TAG, "endTunnelConnect " + success);
        if (success) {
            setTunnelConnected();
            setRetryTunnelConnected();

            if (running.compareAndSet(false, true)) {
                if (updateTask != null && updateTask.active) {
                    LogUtil.w(LOG_TAG,
                            "endTunnelConnect cancel previous task");
                    updateTask.cancel(true);
                }
                updateTask = new StatusUpdateTask();
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            stopUpdateStatus("login failed");
        }
    }

    /**
     * Marks message sync done so the waiting task can finish, sends two UI events, and then,
     * unless the check below returns early, starts the post-login refreshes and syncs for longUid.
     */
    public void endReceiveMsg(final long longUid) {
        LogUtil.w(LOG_TAG, "endReceiveMsg");
        setMsgSynced();
        UIEvent.getInstance().sendEvent(4376);
        UIEvent.getInstance().sendEvent(16386);
        // compareAndSet runs first, so the first call after firstLogin is false sets it to true;
        // it returns early only when that happens while server time is not marked correct. Later
        // calls fail the swap and go on.
        if (LoginLogic.getInstance().firstLogin.compareAndSet(false, true)
                && !TimestampLogic.serverTimeCorrect) {
            LogUtil.d(LOG_TAG, "not real login");
            return;
        }
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        // A missing account or a corp id of 0 or less takes the clearCorpPermission branch.
        if (account != null && account.getCorpId() > 0L) {
            SdUrlManager.getInstance().scheduleRefresh();
        } else {
            SdUrlManager.getInstance().clearCorpPermission();
        }
        TutorialLogic.getInstance().startTutorial();
        NotesLogic.getInstance().syncAllNotes();
        TaskLogic.getInstance().refreshTasks();
        MessageLogic.getInstance().fetchRecallList(longUid);
        LuckyMoneyLogic.getInstance().requestLuckyMoneyList(longUid);
        MessageLogic.getInstance().fetchReceiptList(longUid);
        MessageLogic.getInstance().fetchDeletedList(longUid);
        VerifyBoxLogic.getInstance().fetchUnreadCount();
        ChatRefresher.schedule();
        OfflineMsgManager.getInstance().startGetOfflineMsg(longUid);
        ContactsRefresher.schedule();
        PeerListRefresher.schedule();
        EasterEggLogic.getInstance().reloadEggs(true);
        AccountRefresher.schedule();
        EappStaffRefresher.schedule();
        ConfigRefresher.schedule();
        WebviewCacheManager.getInstance().startPreDownload();
        TaskLogic.getInstance().syncTasks();
        HolyCardLogic.getInstance().scheduleQuery(0L);
        GroupFileLogic.getInstance().sync();
        ConferenceRecordManager.getInstance().scheduleSync();

    }

    /**
     * Ends status updates so the screen settles in a final state. A running task gets
     * stopRequested, which drives it to noConnection (or updateTimeout if it was syncing
     * messages). If nothing is running, a task is started already stopped.
     */
    public void stopUpdateStatus(final String cause) {
        LogUtil.w(LOG_TAG, "stopUpdateConversationStatus; cause is [" + cause + "]");
        // Clearing running here lets the next startTunnelConnect launch a task at once and cancel
        // this one while it is still winding down.
        if (running.compareAndSet(true, false)) {
            LogUtil.i(LOG_TAG, "stop task");
            if (updateTask != null) {
                updateTask.stopRequested = true;
            }
        } else {
            // An active task with running false was already stopped or cancelled before;
            // cancelling it again keeps it from publishing over the new task's result.
            if (updateTask != null && updateTask.active) {
                LogUtil.w(LOG_TAG, "stopUpdateConversationStatus cancel previous task");
                updateTask.cancel(true);
            }

            LogUtil.w(LOG_TAG, "new a task and then stop it");
            // Starting stopped, this task runs init, then any connect phases fail at once, then it
            // sleeps 2000 ms in waitNoConnection and publishes noConnection. Recent network
            // activity or set flags do not send it back to connecting.
            StatusUpdateTask task = new StatusUpdateTask();
            task.stopRequested = true;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
