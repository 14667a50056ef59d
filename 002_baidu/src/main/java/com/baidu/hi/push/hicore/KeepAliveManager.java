/*
 * Keeps a long-lived connection alive with exact wake-up alarms whose broadcasts come back to the
 * inner receiver. On each wake-up the receiver schedules the next alarm, arms a 5000 ms timeout
 * while holding a partial wake lock, and asks the client to send a heartbeat. An ack through
 * onKeepAliveAck reports success to the dynamic heartbeat and cancels the timeout and wake lock.
 * If the timeout fires first, or the state is not logged in when a wake-up arrives, a failure is
 * recorded and the channel is reconnected. startKeepAlive and restartKeepAlive always tear down
 * the receiver and both alarms before registering and scheduling again.
 */
package com.baidu.hi.push.hicore;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;

import com.baidu.hi.hicore.LoginState_T;
import com.baidu.hi.utils.LogUtil;

import java.security.SecureRandom;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 通过闹钟定时唤醒发送心跳，心跳超时后进行重连操作
 */
public class KeepAliveManager {

    /**
     * When true, onKeepAliveAck returns at once, so the pending timeout alarm is left to fire and
     * force a reconnect.
     */
    boolean heartbeatAckIgnored = false;
    private Context context = null;
    private HiCoreClient heartbeatSender = null;
    private WakeupReceiver wakeupReceiver;
    private AlarmManager alarmManager;
    private DynamicHeartBeat heartbeat;
    private LoginState_T loginState;
    /**
     * Interval extra in ms from the last wake-up broadcast; zero marks an immediate wake-up, for
     * which neither success nor failure is reported to the dynamic heartbeat.
     */
    private long heartbeatInterval;
    /**
     * Fair lock guarding creation and release of wakeLock, which happen on receiver worker threads
     * as well as on callers' threads.
     */
    private final Lock wakeLockLock = new ReentrantLock(true);
    /**
     * Random hex token put on every alarm intent and checked in WakeupReceiver.onReceive, so
     * broadcasts not built by this instance are ignored.
     */
    private final String wakeupToken = Long.toHexString(new SecureRandom().nextLong());

    /**
     * Non-null only while a lock obtained by acquireWakeLock is held; at most one is held at a
     * time.
     */
    private WakeLock wakeLock = null;

    /**
     * Nothing is scheduled here; the receiver and alarms start only with startKeepAlive or
     * restartKeepAlive.
     */
    KeepAliveManager(Context context, HiCoreClient heartbeatSender) {
        this.context = context;
        this.heartbeatSender = heartbeatSender;
        this.wakeupReceiver = new WakeupReceiver();
        this.heartbeat = new DynamicHeartBeat(context);
    }

    /**
     *
     * @return 返回AlarmManager系统服务
     */
    private AlarmManager getAlarmManager() {
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        }

        return this.alarmManager;
    }

    /**
     * A second call while a lock is already held does nothing, so a single releaseWakeLock always
     * frees it.
     */
    private void acquireWakeLock() {
        wakeLockLock.lock();
        if (wakeLock != null) {
            wakeLockLock.unlock();
            return;
        }
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        wakeLockLock.unlock();
    }

    private void releaseWakeLock() {
        wakeLockLock.lock();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        wakeLockLock.unlock();
    }

    /**
     * API 23+ variant, so the alarm still fires while the device is in idle (Doze) mode.
     */
    @TargetApi(23)
    private void setExactWhileIdle(int type, long triggerAtMillis, PendingIntent operation) {
        getAlarmManager().setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
    }

    @TargetApi(19)
    private void setExact(int type, long triggerAtMillis, PendingIntent operation) {
        getAlarmManager().setExact(type, triggerAtMillis, operation);
    }

    /**
     * 注册广播
     * @param cause 原因
     */
    private void registerWakeupReceiver(String cause) {
        // Failures are logged and swallowed, so callers go on scheduling alarms even if the
        // receiver did not register.
        try {
            LogUtil.d("KeepAliveManager", "register WakeupEventReceiver, cause: " + cause);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.baidu.hi.intent.WAKEUP_EVENT");
            intentFilter.addAction("com.baidu.hi.intent.WAKEUP_TIMEOUT");

            this.context.registerReceiver(wakeupReceiver, intentFilter);
        } catch (Exception e) {
            LogUtil.e("KeepAliveManager", "registerReceiver" + ", cause: " + cause, e);
        }
    }

    /**
     * 注销广播
     * @param cause 原因
     */
    private void unregisterWakeupReceiver(String cause) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // catching it lets stopWakeup run before the first start.
        try {
            LogUtil.d("KeepAliveManager", "unregister WakeupEventReceiver, cause: " + cause);
            this.context.unregisterReceiver(this.wakeupReceiver);
        } catch (Exception e) {
            LogUtil.e("KeepAliveManager", "unregisterReceiver" + ", cause: " + cause, e);
        }
    }

    private void startWakeup(String cause) {
        registerWakeupReceiver(cause);
        postWakeupAlarm(cause, false);
    }

    /**
     * Cancelling the timeout alarm also releases the wake lock, so a stop never leaves the device
     * held awake.
     */
    private void stopWakeup(String cause) {
        unregisterWakeupReceiver(cause);
        cancelWakeupAlarm(cause);
        cancelTimeoutAlarm(cause);
    }

    private void cancelWakeupAlarm(String cause) {
        try {
            LogUtil.d("KeepAliveManager", "cancel wakeup alarm, cause: " + cause);
            // PendingIntent matching ignores extras, so the interval and cause passed here don't
            // matter; action, package and request code 0 identify the alarm.
            getAlarmManager().cancel(createWakeupIntent(0, cause));
        } catch (Exception e) {
            LogUtil.e("KeepAliveManager", "cancel wakeup alarm failed, cause: " + cause, e);
        }
    }

    private void cancelTimeoutAlarm(String cause) {
        try {
            // Released before the cancel, so the wake lock goes even if cancelling throws.
            releaseWakeLock();
            LogUtil.d("KeepAliveManager", "cancel alarm timeout" + ", cause: " + cause);
            getAlarmManager().cancel(createTimeoutIntent(cause));
        } catch (Exception e) {
            LogUtil.e("KeepAliveManager", "cancel alarm timeout failed" + ", cause: " + cause, e);
        }
    }

    private PendingIntent createTimeoutIntent(String cause) {
        Intent timeoutIntent = new Intent("com.baidu.hi.intent.WAKEUP_TIMEOUT");
        timeoutIntent.setPackage(this.context.getPackageName());
        timeoutIntent.putExtra("Cause", cause);
        timeoutIntent.putExtra("Token", wakeupToken);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new timeout updates the extras of the
        // one existing pending intent instead of adding a second one.
        return PendingIntent.getBroadcast(this.context, 0, timeoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Waits 5000 ms for an ack; the wake lock is held until onKeepAliveAck or stop cancels this
     * alarm, or until it fires.
     */
    private void postTimeoutAlarm(String cause) {
        // Taken before scheduling so the device stays awake until the ack or the timeout arrives.
        acquireWakeLock();
        int interval = 5000;
        LogUtil.d("KeepAliveManager", "post timeout alarm, cause: " + cause + ", next interval is " + interval);
        // Elapsed-realtime time with a WAKEUP type counts through deep sleep and wakes the device;
        // e.g. at elapsedRealtime 100000 the timeout fires at 105000.
        long triggerAtTime = SystemClock.elapsedRealtime() + interval;
        if (Build.VERSION.SDK_INT >= 23) {
            setExactWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, createTimeoutIntent(cause));
        } else if (Build.VERSION.SDK_INT >= 19) {
            setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, createTimeoutIntent(cause));
        } else {
            getAlarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, createTimeoutIntent(cause));
        }
    }

    private void sendHeartbeat(String cause) {
        LogUtil.d("KeepAliveManager", "sendHeartbeat" + ", cause: " + cause);
        this.heartbeatSender.sendKeepAlive();
    }

    /**
     * 重连操作
     * @param cause 原因
     */
    private void reconnectChannel(String cause) {
        LogUtil.d("KeepAliveManager", "reconnectChannel" + ", cause: " + cause);
        // Reconnection is requested by reporting network code 1 and then 0 to the client.
        this.heartbeatSender.onNetworkChanged(1);
        this.heartbeatSender.onNetworkChanged(0);
    }

    /**
     * A true flag reconnects immediately and posts no wake-up alarm; false posts a zero-delay
     * wake-up so the next heartbeat cycle starts at once.
     */
    private void rescheduleWakeup(String cause, boolean shouldTriggerHeartbeatImmediately) {
        registerWakeupReceiver(cause);
        if (shouldTriggerHeartbeatImmediately) {
            reconnectChannel(cause);
        } else {
            postWakeupAlarm(cause, true);
        }
    }

    /**
     * Each accepted broadcast is handled on a new thread, so sending the heartbeat or reconnecting
     * does not block onReceive.
     */
    class WakeupReceiver extends BroadcastReceiver {
        public void onReceive(final Context context, final Intent intent) {
            // Drops null intents and any intent whose Token extra differs from this instance's
            // random token.
            if (intent == null || !wakeupToken.equals(intent.getStringExtra("Token"))) {
                LogUtil.d("KeepAliveManager", "ignore wakeup broadcast without matching token");
                return;
            }

            new Thread(new Runnable() {
                public void run() {
                    if ("com.baidu.hi.intent.WAKEUP_EVENT".equals(intent.getAction())) {
                        // A missing extra reads as 0 and is treated like an immediate wake-up.
                        heartbeatInterval = intent.getLongExtra("Interval", 0);
                        String cause = intent.getStringExtra("Cause");

                        LogUtil.d("KeepAliveManager", "receive ACTION_WAKEUP_EVENT" + ", currentHeartIntevalTime:" + heartbeatInterval + " cause:" + cause + " loginState:" + loginState, null);
                        // When not logged in, a failure is counted and the channel reconnected,
                        // and no further alarm is posted, so the cycle stays stopped until a start
                        // or restart.
                        if (loginState == null || loginState != LoginState_T.LS_LOGGEDIN) {
                            heartbeat.onHeartbeatFailure();
                            reconnectChannel("ReceiveWakeupAlarm");
                            return;
                        }
                        // The next wake-up is scheduled before the heartbeat is sent, so the cycle
                        // continues even if the send or the ack is lost.
                        postWakeupAlarm("ReceiveWakeupAlarm", false);
                        postTimeoutAlarm("ReceiveWakeupAlarm WaitKeepAliveAck");

                        sendHeartbeat("ReceiveWakeupAlarm");
                    } else if ("com.baidu.hi.intent.WAKEUP_TIMEOUT".equals(intent.getAction())) {
                        String cause = intent.getStringExtra("Cause");
                        LogUtil.e("KeepAliveManager", "receive ACTION_WAKEUP_TIMEOUT" + " cause:" + cause, null);
                        // A timeout after an immediate wake-up (interval 0) does not count against
                        // the dynamic interval.
                        if (heartbeatInterval != 0) {
                            heartbeat.onHeartbeatFailure();
                        }
                        reconnectChannel("ReceiveTimeoutAlarm");
                        // Frees the wake lock taken in postTimeoutAlarm; the timeout alarm itself
                        // has already fired.
                        releaseWakeLock();
                    }
                }
            }).start();


        }
    }

    private PendingIntent createWakeupIntent(long interval, String cause) {
        Intent poseIntent = new Intent("com.baidu.hi.intent.WAKEUP_EVENT");
        poseIntent.setPackage(this.context.getPackageName());
        poseIntent.putExtra("Interval", interval);
        poseIntent.putExtra("Cause", cause);
        poseIntent.putExtra("Token", wakeupToken);
        return PendingIntent.getBroadcast(this.context, 0, poseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * iscalim true gives a zero-delay alarm; false uses heartbeat.getInterval() seconds, e.g. 240
     * becomes 240000 ms, and that value is also sent as the Interval extra.
     */
    private void postWakeupAlarm(String cause, boolean iscalim) {
        // 立即唤醒时间隔为0，否则按动态心跳间隔（秒）
        int interval = 0;
        if (!iscalim)
            interval = heartbeat.getInterval() * 1000;
        LogUtil.d("KeepAliveManager", "post wakeup alarm, cause: " + cause + ", next interval is " + interval + " Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        long triggerAtTime = SystemClock.elapsedRealtime() + interval;
        if (Build.VERSION.SDK_INT >= 23) {
            setExactWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, createWakeupIntent(interval, cause));
        } else if (Build.VERSION.SDK_INT >= 19) {
            setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, createWakeupIntent(interval, cause));
        } else {
            getAlarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, createWakeupIntent(interval, cause));
        }
    }

    void release() {
        releaseWakeLock();
    }

    public void startKeepAlive() {
        // Serializes start and restart so one call's teardown cannot interleave with another's
        // setup.
        synchronized ("KeepAliveManager") {
            stopWakeup("StartKeepAlive");
            startWakeup("StartKeepAlive");
        }
    }

    /**
     * 取消超时警告
     */
    public void onKeepAliveAck() {
        if (heartbeatAckIgnored) {
            LogUtil.d("KeepAliveManager", "ForceTimeout, heartbeat ack was ignored");
            return;
        }

        // Success is reported only for a scheduled (non-zero interval) heartbeat, mirroring the
        // failure rule in the timeout path.
        if (heartbeatInterval != 0) {
            heartbeat.onHeartbeatSuccess();
        }

        // Also releases the wake lock held since the heartbeat was sent.
        cancelTimeoutAlarm("GotKeepAliveAck");
    }

    public void stopKeepAlive() {
        stopWakeup("StopKeepAlive");
    }

    /**
     * 网络发生变化，改为立即发送心跳
     */
    void onConnectivityChanged() {
        // Posts a zero-delay wake-up without registering the receiver, so it is only handled if
        // the receiver is already registered.
        postWakeupAlarm("ReceiveConnectivity", true);
    }

    public void setLoginState(LoginState_T loginState) {
        this.loginState = loginState;
    }

    void restartKeepAlive(String receiverData) {
        synchronized ("KeepAliveManager") {
            stopWakeup("RestartKeepAlive");
            // null, "LOGIN_READLY" or "CONNECTION_OK" schedule an immediate heartbeat; any other
            // value reconnects at once without posting an alarm.
            rescheduleWakeup("RestartKeepAlive", receiverData == null || receiverData.equals("LOGIN_READLY") || receiverData.equals("CONNECTION_OK") ? false : true);
        }
    }
}
