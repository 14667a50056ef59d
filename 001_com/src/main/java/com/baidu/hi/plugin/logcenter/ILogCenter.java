package com.baidu.hi.plugin.logcenter;

import com.baidu.hi.plugin.logcenter.log.FileLog;
import com.baidu.hi.plugin.logcenter.log.LogcatLog;

import java.util.List;

/**
 * Lets an implementation add its own logcat and file logs beside the built-in ones; file logs
 * receive the same path, clear time and format flag as the main file log.
 */
public interface ILogCenter {
    /**
     * 添加自定义的LogcatLog
     *
     * @return
     */
    public List<LogcatLog> addLogcats();

    /**
     * 添加自定义的FileLog
     *
     * @param savePath
     * @param clearTime
     * @param needFormat
     * @return
     */
    public List<FileLog> addFileLogs(String savePath, int clearTime, boolean needFormat);
}
