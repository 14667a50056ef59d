/*
 * A single instance made when the class loads sends every report through report, which drops null
 * logs.
 */
package com.baidu.hi.utils;

import com.baidu.hi.entity.LocalLog;

/**
 * Takes the reports of calls, logins, web apps, network checks and shares and hands each to
 * LocalLogReporter, which stores and sends them.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void report(LocalLog log) {
        if (log != null) {
            LocalLogReporter.getInstance().reportLocalLog(log);
        }
    }

    /**
     * addReport and submit are other names for report and behave the same, the null check
     * included.
     */
    public void addReport(LocalLog log) {
        report(log);
    }

    public void submit(LocalLog log) {
        report(log);
    }
}
