/*
 * Holds public, mutable log settings: the log folder, the log file name suffix, a clear-time
 * value, a formatting flag, and default levels for logcat and for file output, both ERROR.
 */
package com.baidu.hi.plugin.logcenter;

/**
 * Log Center Configuration
 *
 */
public class LogCenterConfiguration {
    public String logFilePath = "/BaiduIm/log/";    //Log save path
    public String logName = ".log.txt";             //Log save name
    public int logClearTime = 240;
    public boolean logNeedFormat = false;
    public LogCenterLevel defaultLogcatLevel = LogCenterLevel.ERROR;
    public LogCenterLevel defaultFileLogLevel = LogCenterLevel.ERROR;
}
