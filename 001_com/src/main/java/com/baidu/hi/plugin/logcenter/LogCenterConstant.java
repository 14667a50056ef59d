/*
 * Holds the shared constants of the log center: the file-log location and defaults, hour limits
 * for clearing logs, name parts for broadcast actions, the alarm duration default and interval,
 * and the short extra keys that senders and LogCenterBroadcastReceiver must agree on.
 */
package com.baidu.hi.plugin.logcenter;

public class LogCenterConstant {
    public static final boolean LOG_DEV = false;

    public static final String LOG_TAG_STRING = "LOGCENTER";

    public static final String DEFAULT_FILE_LOG_PATH = "/baidu/im/sdk/";
    public static final String DEFAULT_FILE_LOG_NAME = "imsdk";
    public static final String DEFAULT_FILE_LOG_TYPE = ".log.txt";
    public static final int LINE_MAX = 2800;
    public static final int DEFAULT_FILE_LOG_LEVEL = 16;
    public static final int DEFAULT_LOGCAT_LEVEL = 16;

    /**
     * Hour limits: 720 hours (30 days), 24 hours and 168 hours (7 days).
     */
    public static final int MAX_CLEAR_LOG_HOURS = 24 * 30;
    public static final int MIN_CLEAR_LOG_HOURS = 24;
    public static final int DEFAULT_CLEAR_LOG_HOURS = 24 * 7;

    static final String ACTION_DEFAULT_SUFFIX = "HiLogCenter";
    static final String ACTION_BASE_NAME = "com.baidu.hi";
    static final String LOG_RESCHEDULE_BASE_NAME = ".reschedulelog.";
    static final String LOGCAT_RESCHEDULE_BASE_NAME = ".reschedulelogcat.";
    static final String FILELOG_RESCHEDULE_BASE_NAME = ".reschedulefilelog.";
    static final String HOURLY_ALARM_BASE_NAME = ".hourlyalarm.";
    static final String UPLOAD_FILE_BASE_NAME = ".uploadfile.";

    /**
     * A duration of 0 means no countdown; the receiver acts only on durations above this value.
     */
    static final int DEFAULT_FILELOG_UPLOAD_ALARM_DURATION = 0;
    static final int MAX_FILELOG_UPLOAD_ALARM_DURATION = 24 * 7;
    /**
     * One hour in milliseconds.
     */
    static final int DEFAULT_LOG_ALARM_INTERVAL = 1000 * 60 * 60;

    /**
     * The receiver reads extras by these keys, so a sender must use exactly the same strings.
     */
    static final String EXTRA_FILELOG_LEVEL_NAME = "fln";
    static final String EXTRA_LOGCAT_LEVEL_NAME = "lln";
    static final String EXTRA_URL_NAME = "un";
    static final String EXTRA_DURATION_NAME = "dn";
    static final String EXTRA_START_NAME = "sn";
    static final String EXTRA_END_NAME = "en";
    static final String EXTRA_IS_FORCE = "is_force";
    static final String EXTRA_KEY_NAME = "kn";
}
