/*
 * Handles the broadcasts named by a LogCenter's action configuration. The hourly alarm re-arms
 * itself and advances countdowns that restore raised log levels, start periodic, rescheduled and
 * specific uploads, and clear old logs. Other broadcasts raise the file-log and/or logcat level
 * for a number of alarms, or request an upload of a time window. All state is kept in LogCenter's
 * preference store under PreferenceKey names: each alarm adds one to a counter and acts once the
 * counter reaches the stored duration. Most level changes apply in every process, but preference
 * writes, alarm scheduling and uploads happen only in the main process, so that process owns the
 * shared counters.
 */
package com.baidu.hi.plugin.logcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.hi.plugin.logcenter.utils.DateUtil;
import com.baidu.hi.plugin.logcenter.utils.Utils;

public class LogCenterBroadcastReceiver extends BroadcastReceiver {
    /**
     * Source of every collaborator: action configuration, LogClient, preference store and
     * transaction flow. Any of them may be null, so each use below is guarded, and a null
     * logCenter makes onReceive ignore every broadcast.
     */
    private LogCenter logCenter;

    /**
     * Stores the LogCenter as given, with no null check; a null value is tolerated later because
     * onReceive and registerReceiver both test it.
     */
    public LogCenterBroadcastReceiver(LogCenter logCenter){
        this.logCenter = logCenter;
    }

    /**
     * Compares the intent action against the configured action strings in a fixed order; an action
     * that matches none is only logged. Nothing at all happens when the intent, logCenter or its
     * configuration is null.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Computed once, before any branch runs. It gates every preference write, alarm and
        // upload, so that when several processes register this receiver only one of them advances
        // the shared counters.
        boolean isMainProcess = Utils.isMainProcess(context);

        if( null != intent &&
                null != logCenter &&
                null != logCenter.getActionConfiguration()) {

            // The pid is logged because the same broadcast can be handled by several processes of
            // the app.
            DebugLogUtil.i("Receiver receive intent:" + intent.getAction() + " className:" + logCenter.getActionConfiguration().className + ", pid="+android.os.Process.myPid());

            // Hourly alarm: the steps below run one after another and are independent, each with
            // its own null checks, so a missing LogClient or transaction flow skips only the steps
            // that need it.
            if( logCenter.getActionConfiguration().ACTION_HOURLY_ALARM.equals(intent.getAction())){
                // Alarm, schedule next alarm.
                if( isMainProcess){
                    // Only the main process arms the next alarm, so the chain of hourly alarms is
                    // driven from a single process.
                    LogCenterAlarmer.startNextAlarm(context, logCenter.getActionConfiguration());
                }

                if( logCenter.getLogClient() != null){
                    DebugLogUtil.i("Receiver: Receive alarm to reschedule FileLogs ------- "+ logCenter.getActionConfiguration().className);
                    // Runs in every process on every alarm, not only the main one.
                    logCenter.getLogClient().rescheduleFileLog();
                }

                if( logCenter.getLogPreference() != null) {
                    DebugLogUtil.i("Receiver: Receive alarm to try to reschedule Logcat Level ------- "+ logCenter.getActionConfiguration().className);
                    // A stored duration of 0, which is also the default when the key is absent,
                    // means no temporary logcat level is active, so the countdown is skipped.
                    int duration = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_DURATION, LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION);
                    if (duration > LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION) {
                        // The counter reads as 0 when absent and is incremented here. For example,
                        // with a stored duration of 3, the alarms give counts 1 and 2, which are
                        // saved, and then 3, which reaches the duration and restores the default
                        // level.
                        int alramCount = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_COUNT);
                        alramCount = alramCount + 1;

                        if (alramCount >= duration) {
                            // Reset log level for Alarm.
                            DebugLogUtil.i("Receiver: Receive alarm to reset logcatLevel.");

                            // When no DEFAULT_LOGCAT_LEVEL is stored, this falls back to
                            // DEFAULT_FILE_LOG_LEVEL.
                            int defaultLogLevel = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.DEFAULT_LOGCAT_LEVEL, LogCenterConstant.DEFAULT_FILE_LOG_LEVEL);
                            if( logCenter.getLogClient() != null) {
                                logCenter.getLogClient().setLogcatLevel(defaultLogLevel);
                            }

                            if( isMainProcess) {
                                // Removing both keys drops the duration back to 0, which stops
                                // this countdown on later alarms until a new reschedule broadcast
                                // stores another duration.
                                logCenter.getLogPreference().remove(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_COUNT);
                                logCenter.getLogPreference().remove(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_DURATION);
                            }
                        } else {
                            DebugLogUtil.i("Receiver: Count alarm for current logcatLevel.");
                            if( isMainProcess) {
                                // Other processes never save the count, so on their next alarm
                                // they reread the value the main process stored.
                                logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_COUNT, alramCount);
                            }
                        }
                    }
                }

                // The periodic, rescheduled, specific and clear steps all need both the preference
                // store and the transaction flow.
                if( logCenter.getLogPreference() != null && logCenter.getTransactionFlow() != null){
                    DebugLogUtil.i("Receiver: Receive alarm to try to upload periodic FileLogs ------- "+ logCenter.getActionConfiguration().className);
                    // Periodic uploads count alarms in the same way as the logcat countdown and
                    // run only while a duration above 0 is stored.
                    int duration = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_DURATION, LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION);
                    if( duration > LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION) {
                        int alramCount = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_ALARM_COUNT);
                        alramCount = alramCount + 1;

                        if (alramCount >= duration) {
                            // time to upload periodic filelog
                            if( isMainProcess) {
                                DebugLogUtil.i("Receiver: Receive alarm to upload periodic FileLogs.");
                                // The counter is not written in this branch, so the stored count
                                // stays where it was when the upload starts.
                                logCenter.getTransactionFlow().periodicLogUpload(context);
                            }
                        } else {
                            DebugLogUtil.i("Receiver: Count alarm for peroidic FileLogs.");
                            if( isMainProcess) {
                                logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_PERIODIC_UPLOAD_ALARM_COUNT, alramCount);
                            }
                        }
                    }

                    DebugLogUtil.i("Receiver: Receive alarm to try to upload rescheduled FileLogs ------- "+ logCenter.getActionConfiguration().className);
                    // The duration variable is reused for the file-log countdown. Its duration and
                    // start are set by the file-log and combined reschedule broadcasts.
                    duration = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_DURATION, LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION);
                    if (duration > LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION) {
                        int alramCount = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_COUNT);
                        alramCount = alramCount + 1;

                        if (alramCount >= duration) {
                            // Reset fileLog Level, upload rescheduled filelog
                            DebugLogUtil.i("Receiver: Receive alarm to reset fileLogLevel and upload rescheduled FileLogs.");
                            // When the countdown expires, the file-log level returns to the stored
                            // DEFAULT_FILELOG_LEVEL, or to DEFAULT_FILE_LOG_LEVEL when none is
                            // stored.
                            int defaultLogLevel = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.DEFAULT_FILELOG_LEVEL, LogCenterConstant.DEFAULT_FILE_LOG_LEVEL);
                            if( logCenter.getLogClient() != null) {
                                logCenter.getLogClient().setFileLogLevel(defaultLogLevel);
                            }

                            if( isMainProcess) {
                                // The end time is saved before the upload starts, so the window's
                                // start and end are both stored when rescheduledLogUpload runs.
                                logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_END, DateUtil.getNowDateTime());
                                logCenter.getTransactionFlow().rescheduledLogUpload(context);
                            }
                        } else {
                            if( isMainProcess) {
                                DebugLogUtil.i("Receiver: Count alarm for rescheduled FileLogs.");
                                logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_COUNT, alramCount);
                            }
                        }
                    }
                    // Specific uploads and log clearing run only in the main process.
                    if( isMainProcess) {
                        DebugLogUtil.i("Receiver: Receive alarm to try to upload specific FileLogs ------- "+ logCenter.getActionConfiguration().className);
                        // Start and end are stored by the upload-file broadcast and read as 0 when
                        // absent. While both stay positive, a specific upload is started again on
                        // every alarm.
                        int startTime = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_START, 0);
                        int endTime = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_END, 0);
                        if (startTime > 0 && endTime > 0) {
                            DebugLogUtil.i("Receiver: Receive alarm to upload specific FileLogs.");
                            logCenter.getTransactionFlow().specificLogUpload(context);
                        }

                        DebugLogUtil.i("Receiver: Receive alarm to try to clear FileLogs ------- "+ logCenter.getActionConfiguration().className);
                        // The counter reads as 0 when absent, so alarms 1 through 24 only save
                        // counts 1 to 24, and the 25th calls clearLog. The counter is not saved on
                        // the clearing path.
                        int clearHourCount = logCenter.getLogPreference().getInt(LogCenterPreference.PreferenceKey.FILELOG_CLEAR_ALARM_COUNT) + 1;
                        //超过24小时, 开始清除日志
                        if( clearHourCount > 24){
                            DebugLogUtil.i("Receiver: Receive alarm to clear FileLogs.");
                            logCenter.getTransactionFlow().clearLog();
                        }else{
                            DebugLogUtil.i("Receiver: Count alarm for clearLog");
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_CLEAR_ALARM_COUNT, clearHourCount);
                        }
                    }
                }
            }else if(logCenter.getActionConfiguration().ACTION_FILELOG_RESCHEDULE_LEVEL.equals(intent.getAction())){
                // The duration extra defaults to 0, so a broadcast without it, or with a zero or
                // negative value, changes nothing.
                int duration = intent.getIntExtra(LogCenterConstant.EXTRA_DURATION_NAME, LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION);
                if( duration > 0) {
                    int fileLogLevelName = intent.getIntExtra(LogCenterConstant.EXTRA_FILELOG_LEVEL_NAME, LogCenterConstant.DEFAULT_FILE_LOG_LEVEL);
                    // The URL is null when the extra is absent, and it is stored as it is.
                    String filelogUrl = intent.getStringExtra(LogCenterConstant.EXTRA_URL_NAME);
                    if( logCenter.getLogClient() != null && logCenter.getLogPreference() !=null) {
                        // The new level applies in every process. Only the main process records
                        // the duration and start, which the hourly alarm later uses to restore the
                        // default level and upload.
                        logCenter.getLogClient().setFileLogLevel(fileLogLevelName);
                        if( isMainProcess){
                            DebugLogUtil.i("Receiver: Receive broadcast to reschedule fileLogLevel.");
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_DURATION, duration);
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_URL, filelogUrl);
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_START, DateUtil.getNowDateTime());
                            // Removing the count restarts the countdown at 0, so a new broadcast
                            // replaces any window that is already running.
                            logCenter.getLogPreference().remove(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_COUNT);
                        }
                    }
                }
            }else if( logCenter.getActionConfiguration().ACTION_LOGCAT_RESCHEDULE_LEVEL.equals(intent.getAction())){
                int duration = intent.getIntExtra(LogCenterConstant.EXTRA_DURATION_NAME, LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION);
                if( duration > 0) {
                    int logcatLevelName = intent.getIntExtra(LogCenterConstant.EXTRA_LOGCAT_LEVEL_NAME, LogCenterConstant.DEFAULT_LOGCAT_LEVEL);
                    if (logCenter.getLogClient() != null && logCenter.getLogPreference() != null) {
                        // The logcat level changes in every process. The main process stores the
                        // duration and resets the counter that the hourly alarm advances.
                        logCenter.getLogClient().setLogcatLevel(logcatLevelName);
                        if( isMainProcess) {
                            DebugLogUtil.i("Receiver: Receive broadcast to reschedule logcatLevel.");
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_DURATION, duration);
                            logCenter.getLogPreference().remove(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_COUNT);
                        }
                    }
                }
            }else if( logCenter.getActionConfiguration().ACTION_LOG_RESCHEDULE_LEVEL.endsWith(intent.getAction())){
                // Combined reschedule: a single duration drives both the logcat countdown and the
                // file-log countdown.
                int duration = intent.getIntExtra(LogCenterConstant.EXTRA_DURATION_NAME, LogCenterConstant.DEFAULT_FILELOG_UPLOAD_ALARM_DURATION);
                if( duration > 0) {
                    int logcatLevelName = intent.getIntExtra(LogCenterConstant.EXTRA_LOGCAT_LEVEL_NAME, LogCenterConstant.DEFAULT_LOGCAT_LEVEL);
                    int fileLogLevelName = intent.getIntExtra(LogCenterConstant.EXTRA_FILELOG_LEVEL_NAME, LogCenterConstant.DEFAULT_FILE_LOG_LEVEL);
                    String filelogUrl = intent.getStringExtra(LogCenterConstant.EXTRA_URL_NAME);
                    if (logCenter.getLogClient() != null && logCenter.getLogPreference() != null) {
                        // The file-log level changes in every process, but in this branch the
                        // logcat level is set only in the main process.
                        logCenter.getLogClient().setFileLogLevel(fileLogLevelName);
                        if( isMainProcess) {
                            DebugLogUtil.i("Receiver: Receive broadcast to reschedule logLevel.");
                            logCenter.getLogClient().setLogcatLevel(logcatLevelName);

                            // Both counters are cleared with the same duration, so the two
                            // countdowns start together and expire on the same alarm.
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_DURATION, duration);
                            logCenter.getLogPreference().remove(LogCenterPreference.PreferenceKey.LOGCAT_LEVEL_RESCHEDULE_ALARM_COUNT);

                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_DURATION, duration);
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_URL, filelogUrl);
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_START, DateUtil.getNowDateTime());
                            logCenter.getLogPreference().remove(LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_COUNT);
                        }
                    }
                }
            }else if(logCenter.getActionConfiguration().ACTION_UPLOAD_FILE.equals(intent.getAction())){
                // Runs in every process, before the main process decides whether to start an
                // upload.
                logCenter.appenderFlush();

                if( isMainProcess) {
                    boolean isForce = intent.getBooleanExtra(LogCenterConstant.EXTRA_IS_FORCE, false);
                    int startTime = intent.getIntExtra(LogCenterConstant.EXTRA_START_NAME, 0);
                    int endTime = intent.getIntExtra(LogCenterConstant.EXTRA_END_NAME, 0);

                    // Both bounds must be non-zero. A missing extra defaults to 0, and the request
                    // is then dropped without any state change.
                    if (startTime != 0 && endTime != 0) {
                        String filelogUrl = intent.getStringExtra(LogCenterConstant.EXTRA_URL_NAME);
                        String transactionKey = intent.getStringExtra(LogCenterConstant.EXTRA_KEY_NAME);
                        if (logCenter.getLogPreference() != null && logCenter.getTransactionFlow() != null) {
                            DebugLogUtil.i("Receiver: Receive broadcast to upload specific FileLogs.");
                            // The parameters are saved before specificLogUpload runs. Because
                            // start and end stay stored, the hourly alarm starts the same upload
                            // again while both are positive.
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_IS_FORCE, isForce);
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_START, startTime);
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_END, endTime);
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_URL, filelogUrl);
                            logCenter.getLogPreference().save(LogCenterPreference.PreferenceKey.FILELOG_SPECIFIC_UPLOAD_KEY, transactionKey);


                            logCenter.getTransactionFlow().specificLogUpload(context);
                        }
                    }
                }
            }else{
                DebugLogUtil.i("unexpected intent:"+intent.getAction());
            }
        }

    }

    /**
     * Registers this receiver for all five configured actions; it must run before any of those
     * broadcasts can be handled. A null context or configuration only logs an error and registers
     * nothing.
     */
    public void registerReceiver(Context context) {
        if( null != context) {
            DebugLogUtil.e("LogCenterBroadcastReceiver::registerReceiver, pid="+android.os.Process.myPid());
            if( logCenter != null && logCenter.getActionConfiguration() != null) {
                DebugLogUtil.i("Receiver: Start to register receiver. Package Name "+ logCenter.getActionConfiguration().packageName);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(logCenter.getActionConfiguration().ACTION_FILELOG_RESCHEDULE_LEVEL);
                intentFilter.addAction(logCenter.getActionConfiguration().ACTION_LOGCAT_RESCHEDULE_LEVEL);
                intentFilter.addAction(logCenter.getActionConfiguration().ACTION_LOG_RESCHEDULE_LEVEL);
                intentFilter.addAction(logCenter.getActionConfiguration().ACTION_HOURLY_ALARM);
                intentFilter.addAction(logCenter.getActionConfiguration().ACTION_UPLOAD_FILE);

                // From Android 13 (TIRAMISU), a dynamically registered receiver declares whether
                // it is exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
                // within the app itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this, intentFilter);
                }

                DebugLogUtil.i("Receiver: Register receiver. Action "+ logCenter.getActionConfiguration().ACTION_FILELOG_RESCHEDULE_LEVEL);
                DebugLogUtil.i("Receiver: Register receiver. Action "+ logCenter.getActionConfiguration().ACTION_LOGCAT_RESCHEDULE_LEVEL);
                DebugLogUtil.i("Receiver: Register receiver. Action "+ logCenter.getActionConfiguration().ACTION_LOG_RESCHEDULE_LEVEL);
                DebugLogUtil.i("Receiver: Rregister receiver. Action "+ logCenter.getActionConfiguration().ACTION_HOURLY_ALARM);
                DebugLogUtil.i("Receiver: Register receiver. Action "+ logCenter.getActionConfiguration().ACTION_UPLOAD_FILE);
            }else{
                DebugLogUtil.e("Can not schedule hourly alarm because actionConfiguration is null.");
            }
        }else{
            DebugLogUtil.e("Can not schedule hourly alarm because Context is null.");
        }
    }

    /**
     * Requires that this instance was registered first: Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered. A null context is skipped.
     */
    public void unregisterReceiver(Context context) {
        if( null != context) {
            DebugLogUtil.i("Receiver: Start to unregister receiver.");
            context.unregisterReceiver(this);
        }
    }
}
