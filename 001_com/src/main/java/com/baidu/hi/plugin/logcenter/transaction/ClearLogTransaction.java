package com.baidu.hi.plugin.logcenter.transaction;

import com.baidu.hi.plugin.logcenter.LogCenterPreference;
import com.baidu.hi.plugin.logcenter.LogCenterPreference.PreferenceKey;
import com.baidu.hi.plugin.logcenter.log.LogClient;

/**
 * The log clear transaction, which is responsible for clearing file logs.
 */
public class ClearLogTransaction implements Runnable {

    private LogCenterPreference logPreference;

    private LogClient logClient;

    /**
     * The constructor method for initializing.
     *
     * @param logPreference the preference file for log center
     * @param logClient the log client to retrieve file log.
     */
    public ClearLogTransaction(LogCenterPreference logPreference, LogClient logClient) {
        this.logPreference = logPreference;
        this.logClient = logClient;
    }

    @Override
    public void run() {
        if (logClient != null) {
            logClient.clearFileLog();
        }
        // The alarm counter is reset to 0 only after the file logs are cleared, and it is reset
        // even when logClient is null.
        if (logPreference != null) {
            logPreference
                    .save(PreferenceKey.FILELOG_CLEAR_ALARM_COUNT, 0);
        }
    }
}
