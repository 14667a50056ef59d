/*
 * Groups logcat outputs and file-log outputs in two public lists and fans out calls to every
 * member: level changes, rescheduling, clearing and removal. Level setters act only on logs
 * already added, so logs added later keep their own level. Level getters read the first file log
 * and return 16 when there is none. Periodic and normal file logs can be pulled out by upload
 * type.
 */
package com.baidu.hi.plugin.logcenter.log;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;
import com.baidu.hi.plugin.logcenter.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class LogClient {
    public List<FileLog> fileLogList;
    public List<LogcatLog> logcatLogList;

    public LogClient() {
        logcatLogList = new ArrayList<>();
        fileLogList = new ArrayList<>();
    }

    public void initialize() {
        DebugLogUtil.i("LogClient: initialing.");
    }


    // control logcat/file log level
    public void setLogLevel(int logcatLevel, int fileLevel) {
        setLogcatLevel(logcatLevel);
        setFileLogLevel(fileLevel);
    }

    public void setLogcatLevel(int logcatLevel) {
        DebugLogUtil.i("LogClient: set logcatLevel as " + logcatLevel);
        for (LogcatLog logcatLog : logcatLogList) {
            logcatLog.setLogLevel(logcatLevel);
        }
    }

    public int getLogcatLevel() {
        int level = 16;
        for (FileLog fileLog : fileLogList) {
            level = fileLog.getFileLogLevel();
            break;
        }

        return level;
    }

    public void setFileLogLevel(int logLevel) {
        DebugLogUtil.i("LogClient: set fileLogLevel as " + logLevel);
        for (FileLog fileLog : fileLogList) {
            fileLog.setFileLogLevel(logLevel);
        }
    }

    /**
     * Reports only the first file log's level, which matches every member as long as all levels
     * were set through setFileLogLevel here.
     */
    public int getFileLogLevel() {
        int level = 16;
        for (FileLog fileLog : fileLogList) {
            level = fileLog.getFileLogLevel();
            break;
        }

        return level;
    }

    public void addLogcat(LogcatLog log) {
        // Null entries are ignored, so the lists never hold null and the loops need no null
        // checks.
        if (log != null) {
            DebugLogUtil.i("LogClient: add a logcatLog.");
            logcatLogList.add(log);
        }
    }

    /**
     * addAll takes the elements of the given list, so changes to that list afterwards do not reach
     * this client.
     */
    public void addLogcats(List<LogcatLog> logs) {
        if (logs != null) {
            DebugLogUtil.i("LogClient: add logcatLogs. Size: " + logs.size());
            logcatLogList.addAll(logs);
        }
    }

    public void addFileLog(FileLog log) {
        if (log != null) {
            DebugLogUtil.i("LogClient: add a fileLog " + log.getSuffixType());
            fileLogList.add(log);
        }
    }

    public void addFileLogs(List<FileLog> logs) {
        if (logs != null) {
            DebugLogUtil.i("LogClient: add fileLogs. Size: " + logs.size());
            fileLogList.addAll(logs);
        }
    }

    /**
     * Each log is closed and then reopened with the same timestamp, so all file logs switch
     * together.
     */
    public void rescheduleFileLog() {
        if (fileLogList != null && fileLogList.size() > 0) {
            String dateTime = DateUtil.getNowDateTime();
            DebugLogUtil.i("LogClient: start to reschedule file logs. DateTime: " + dateTime);
            // A null timestamp stops before any log is closed, leaving every log open as it was.
            if (dateTime == null) {
                return;
            }

            for (FileLog log : fileLogList) {
                log.close();
                log.open(dateTime);
            }
        }
    }

    /**
     * Returns null when no file logs were added, but an empty list when there are logs and none is
     * periodic; callers must handle both.
     */
    public List<FileLog> getPeriodicFileLogs() {
        if (fileLogList != null && fileLogList.size() > 0) {
            List<FileLog> logs = new ArrayList<>();
            for (FileLog log : fileLogList) {
                if (log.getUploadType() == LogConstant.UPLOAD_TYPE.PERIODIC) {
                    logs.add(log);
                    DebugLogUtil.i("LogClient: get periodic file log: " + log.getSuffixType());
                }
            }

            return logs;
        }

        return null;
    }

    /**
     * Same contract as getPeriodicFileLogs, but keeps only logs whose upload type is NORMAL.
     */
    public List<FileLog> getNormalFileLogs() {
        if (fileLogList != null && fileLogList.size() > 0) {
            List<FileLog> logs = new ArrayList<>();
            for (FileLog log : fileLogList) {
                if (log.getUploadType() == LogConstant.UPLOAD_TYPE.NORMAL) {
                    logs.add(log);
                    DebugLogUtil.i("LogClient: get normal file log: " + log.getSuffixType());
                }
            }

            return logs;
        }

        return null;
    }

    /**
     * Calls clear on each file log in insertion order; with an empty list nothing happens beyond
     * the debug message.
     */
    public void clearFileLog() {
        DebugLogUtil.i("LogClient: start to clear file logs.");
        if (fileLogList != null && fileLogList.size() > 0) {
            for (FileLog log : fileLogList) {
                log.clear();
            }
        }
    }

    /**
     * Calls remove on each log but keeps every entry in fileLogList, so later calls still reach
     * them.
     */
    public void removeFileLogs() {
        DebugLogUtil.i("LogClient: start to remove file logs.");
        if (fileLogList != null && fileLogList.size() > 0) {
            for (FileLog log : fileLogList) {
                log.remove();
            }
        }
    }
}
