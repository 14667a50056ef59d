/*
 * Serves a rescheduled upload request stored in preferences. After the same context, WiFi, client
 * and preference checks as the periodic upload, it requires a stored URL, takes the normal file
 * logs, reads the window from the stored start and end values and finds each matching file. For
 * each found file it only rechecks WiFi and logs the file; nothing is read, posted or deleted
 * here. Reaching the end, or finding no URL or no log list, calls clear(), which removes every
 * stored key of the request, while WiFi loss or an unmounted card returns and keeps them.
 */
package com.baidu.hi.plugin.logcenter.transaction;

import android.content.Context;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;
import com.baidu.hi.plugin.logcenter.LogCenterPreference;
import com.baidu.hi.plugin.logcenter.LogCenterPreference.PreferenceKey;
import com.baidu.hi.plugin.logcenter.log.FileLog;
import com.baidu.hi.plugin.logcenter.log.LogClient;
import com.baidu.hi.plugin.logcenter.utils.FileUtil;
import com.baidu.hi.plugin.logcenter.utils.NetworkUtil;

import java.io.File;
import java.util.List;

/**
 * The rescheduled log upload transaction, which is responsible for uploading log.
 */
public class RescheduledLogUploadTransaction extends BaseTransaction implements Runnable {

    private LogCenterPreference logPreference;

    private LogClient logClient;

    public RescheduledLogUploadTransaction(Context context, LogCenterPreference logPreference, LogClient logClient) {
        super(context);
        this.logPreference = logPreference;
        this.logClient = logClient;
    }

    @Override
    void clear() {
        if (logPreference != null) {
            DebugLogUtil.i("Rescheduled Upload clear.");
            // Start, end, count, URL and duration are removed together, so a cleared request
            // leaves no partial settings for a later run.
            logPreference.remove(PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_START);
            logPreference.remove(PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_END);
            logPreference.remove(PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_COUNT);
            logPreference.remove(PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_URL);
            logPreference.remove(PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_DURATION);
        }
    }

    @Override
    public void run() {
        try {
            if (getContext() == null) {
                return;
            }
            if (!NetworkUtil.isNetworkInWIFI(getContext())) {
                return;
            }
            if (logClient == null) {
                return;
            }
            if (logPreference == null) {
                return;
            }

            String postUrl = logPreference.getString(PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_URL);
            // Without a URL the request cannot be served, so it is dropped rather than kept for a
            // retry.
            if (postUrl == null || postUrl.length() <= 0) {
                clear();
                return;
            }

            List<FileLog> logList = logClient.getNormalFileLogs();
            if (logList == null) {
                clear();
                return;
            }
            if (logList.size() <= 0) {
                clear();
                return;
            }

            String beginDate = logPreference.getString(PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_START);
            String endDate = logPreference.getString(PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_END);
            // A missing or non-numeric start or end leaves 0, which makes findLogs return null for
            // every entry; the loop then does nothing and the request is cleared.
            int beginDateTime = 0;
            int endDateTime = 0;
            try {
                beginDateTime = Integer.parseInt(beginDate);
                endDateTime = Integer.parseInt(endDate);
            } catch (NumberFormatException e) {
                DebugLogUtil.e("Rescheduled Upload: Failed since of NumberFormatException ", e);
            } catch (Exception e) {
                DebugLogUtil.e("Rescheduled Upload: Failed since of NumberFormatException ", e);
            }

            File rootPath = FileUtil.getSDRootFile();
            // An unmounted card returns before clear(), so the stored request survives for the
            // next run.
            if (rootPath != null) {

                for (FileLog fileLog : logList) {
                    String filePath = fileLog.getFilePath();
                    String fileType = fileLog.getSuffixType();

                    List<File> logFiles = FileLogFinder.findLogs(rootPath + filePath, fileType, beginDateTime, endDateTime);
                    if (logFiles == null) {
                        continue;
                    }
                    for (File file : logFiles) {
                        // The check runs for each file, so WiFi loss midway returns without
                        // clearing and the request is attempted again later.
                        if (NetworkUtil.isNetworkInWIFI(getContext())) {
                            DebugLogUtil.i("Rescheduled Upload: success " + file);
                        } else {
                            DebugLogUtil.e("Rescheduled Upload: Network is not ready.");
                            return;
                        }
                    }
                }
            } else {
                DebugLogUtil.e("Rescheduled Upload: SD card is unmounted.");
                return;
            }
            clear();
        } catch (Throwable throwable) {
            DebugLogUtil.e("RescheduledLogUploadTransaction", throwable);
        }
    }
}
