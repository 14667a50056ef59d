/*
 * Uploads periodic file logs line by line over WiFi. run() checks context, WiFi, client and
 * preference, then asks the LogClient for periodic FileLog entries. For each entry it finds files
 * under the SD root whose first ten name digits fall between the stored start value and DateUtil's
 * current value, and posts each file's lines through postPeriodicLog. A file is deleted only after
 * all of its posts succeed. Finishing, or having nothing to send, calls clear(), which moves the
 * start to now; WiFi loss, an unmounted card or a failed post return early and keep the old start
 * for a retry.
 */
package com.baidu.hi.plugin.logcenter.transaction;

import android.content.Context;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;
import com.baidu.hi.plugin.logcenter.LogCenterPreference;
import com.baidu.hi.plugin.logcenter.LogCenterPreference.PreferenceKey;
import com.baidu.hi.plugin.logcenter.log.FileLog;
import com.baidu.hi.plugin.logcenter.log.LogClient;
import com.baidu.hi.plugin.logcenter.utils.DateUtil;
import com.baidu.hi.plugin.logcenter.utils.FileUtil;
import com.baidu.hi.plugin.logcenter.utils.HttpUtil;
import com.baidu.hi.plugin.logcenter.utils.NetworkUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * The periodic log upload transaction, which is responsible for uploading log.
 */
public class PeriodicLogUploadTransaction extends BaseTransaction implements Runnable {

    private LogCenterPreference logPreference;

    private LogClient logClient;

    public PeriodicLogUploadTransaction(Context context, LogCenterPreference logPreference, LogClient logClient) {
        super(context);
        this.logPreference = logPreference;
        this.logClient = logClient;
    }

    @Override
    void clear() {
        if (logPreference != null) {
            DebugLogUtil.i("Periodic Upload clear.");
            // Saving the current value as the new start makes the next window begin where this one
            // ended, and the alarm count is dropped at the same time.
            logPreference.save(PreferenceKey.FILELOG_PERIODIC_UPLOAD_START, DateUtil.getNowDateTime());
            logPreference.remove(PreferenceKey.FILELOG_PERIODIC_UPLOAD_ALARM_COUNT);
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

            List<FileLog> fileLogs = logClient.getPeriodicFileLogs();
            if (fileLogs == null) {
                clear();
                return;
            }
            // With no periodic logs configured the window is still advanced, so older files are
            // not picked up by later runs.
            if (fileLogs.size() <= 0) {
                clear();
                return;
            }
            String beginDate = logPreference.getString(PreferenceKey.FILELOG_PERIODIC_UPLOAD_START);
            String endDate = DateUtil.getNowDateTime();
            // If either string fails to parse, both values stay 0; for example, a missing start
            // gives parseInt(null), which is a NumberFormatException. FileLogFinder.findLogs then
            // returns null because the begin is not positive, every entry is skipped, and clear()
            // resets the start to now.
            int beginDateTime = 0;
            int endDateTime = 0;
            try {
                beginDateTime = Integer.parseInt(beginDate);
                endDateTime = Integer.parseInt(endDate);
            } catch (NumberFormatException e) {
                DebugLogUtil.e("Periodic Upload Failed since of NumberFormatException ", e);
            } catch (Exception e) {
                DebugLogUtil.e("Periodic Upload Failed since of Exception ", e);
            }
            String postUrl = logPreference.getString(PreferenceKey.FILELOG_PERIODIC_UPLOAD_URL);
            // An empty or missing URL skips uploading entirely but still falls through to clear(),
            // which advances the window.
            if (postUrl != null && postUrl.length() > 0) {
                File rootPath = FileUtil.getSDRootFile();
                if (rootPath != null) {
                    for (FileLog fileLog : fileLogs) {
                        String filePath = fileLog.getFilePath();
                        String fileType = fileLog.getSuffixType();
                        // The root and path are joined as plain strings, with no separator added
                        // between them.
                        List<File> logFiles = FileLogFinder.findLogs(rootPath + filePath, fileType, beginDateTime, endDateTime);
                        if (logFiles == null) {
                            continue;
                        }
                        for (File file : logFiles) {
                            DebugLogUtil.i("Periodic Upload: upload " + file);
                            List<String> rawData = FileUtil.ReadTxtFile(file);

                            boolean success = true;
                            // WiFi is rechecked before every file; losing it returns without
                            // clear(), so unsent files stay in the next window.
                            if (NetworkUtil.isNetworkInWIFI(getContext())) {
                                for (String str : rawData) {
                                    // Because of the short-circuit, once one line fails the
                                    // remaining lines of this file are not posted.
                                    success = success && postPeriodicLog(postUrl, str);
                                }
                            } else {
                                DebugLogUtil.e("Periodic Upload: Network is not ready.");
                                return;
                            }

                            if (success) {
                                DebugLogUtil.i("Periodic Upload: success " + file);
                                FileUtil.deleteFile(file);
                            } else {
                                DebugLogUtil.i("Periodic Upload: server error " + file);
                                // A failed post stops the whole run and leaves both the file and
                                // the start value in place for a retry.
                                return;
                            }
                        }
                    }
                } else {
                    DebugLogUtil.e("Periodic Upload: SD card is unmounted.");
                    return;
                }
            }
            clear();
        } catch (Throwable throwable) {
            DebugLogUtil.e("PeriodicLogUploadTransaction", throwable);
        }
    }

    /**
     * Post periodic has been logged to server with specified string.
     *
     * @param url the url to request.
     * @param body the string to send.
     * @return true if post success, otherwise false.
     */
    public static boolean postPeriodicLog(final String url, final String body) {

        // Only result[0] is interpreted, as a JSON body carrying the status; result[1] is only
        // logged.
        String[] result = HttpUtil.GetPostResponse(url, body, null, null, 20 * 1000);
        DebugLogUtil.i(result[0]);
        DebugLogUtil.i(result[1]);
        if (result[0] != null && result[0].length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(result[0]);
                if (jsonObject.has("status")) {
                    // A status of 0 or 404 counts as success, so {"status":"404"} returns true;
                    // any other number returns false, and a non-numeric status throws into the
                    // catch and also returns false.
                    int status = Integer.parseInt(jsonObject.getString("status"));
                    return status == 0 || status == HttpURLConnection.HTTP_NOT_FOUND;
                } else {
                    return false;
                }
            } catch (Exception e) {
                DebugLogUtil.e("Periodic Upload: parsing result error.", e);
                return false;
            }
        } else {
            return false;
        }
    }
}
