/*
 * Holds the log center's default settings: the log folder and file name suffix, a clear-time
 * value, a format switch and the minimum levels for logcat and file output. The network limitation
 * is a static value, and the NetLimitation annotation restricts it at compile time to the two
 * constants.
 */
package com.baidu.hi.plugin.logcenter;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Logcenter配置类
 */

public class LogCenterConfiguration {
    public String logFilePath = "/BaiduHi/logs/";

    public String logName = ".log.txt";

    public int logClearTime = 240;

    public boolean logNeedFormat = false;

    public LogCenterLevel defaultLogcatLevel = LogCenterLevel.WARN;

    public LogCenterLevel defaultFileLogLevel = LogCenterLevel.WARN;

    public static final int NETWORK_ONLY_WIFI = 0;

    public static final int NETWORK_NET_AVAILABLE = 1;

    /**
     * Static, so every configuration instance shares and overwrites one value; it starts as
     * NETWORK_ONLY_WIFI.
     */
    public static int networkLimitation = NETWORK_ONLY_WIFI;

    /**
     * 网络环境
     */
    @IntDef(value = {NETWORK_ONLY_WIFI,NETWORK_NET_AVAILABLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetLimitation{}

}
