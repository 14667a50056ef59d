/*
 * A single shared instance funnels every entry point into report, which drops null records and
 * passes the rest to LocalLogReporter's own instance; nothing is kept here.
 */
package com.baidu.hi.utils;

import com.baidu.hi.entity.LocalLog;

/**
 * Takes the app's report records (file, image, app, login reports) and hands each to
 * LocalLogReporter, which stores and sends them.
 */
public class LocalLogForwarder {
    private static final LocalLogForwarder INSTANCE = new LocalLogForwarder();

    public static LocalLogForwarder getInstance() {
        return INSTANCE;
    }

    public void report(LocalLog log) {
        if (log != null) {
            LocalLogReporter.getInstance().reportLocalLog(log);
        }
    }

    /**
     * addReport, addLog, submit and uploadReport are all the same call as report, null check
     * included.
     */
    public void addReport(LocalLog log) {
        report(log);
    }

    public void addLog(LocalLog log) {
        report(log);
    }

    public void submit(LocalLog log) {
        report(log);
    }

    public void uploadReport(LocalLog log) {
        report(log);
    }
}
