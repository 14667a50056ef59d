/*
 * Uploads the files of a stored specific upload request as zips, over WiFi or, when the stored
 * force flag is set, over any network. run() uses only the first normal FileLog's path and finds
 * every file there whose first ten name digits lie between the stored start and end ints, with no
 * type filter. Each file goes to postSpecificLog, which zips it, posts each zip with JSON
 * parameters built from the stored key, then deletes the zip. Results are only logged, and clear()
 * runs after the loop whatever they were, so a request is attempted once; only WiFi loss without
 * force or an unmounted card keep it.
 */
package com.baidu.hi.plugin.logcenter.transaction;

import android.content.Context;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;
import com.baidu.hi.plugin.logcenter.LogCenterPreference;
import com.baidu.hi.plugin.logcenter.LogCenterPreference.PreferenceKey;
import com.baidu.hi.plugin.logcenter.log.FileLog;
import com.baidu.hi.plugin.logcenter.log.LogClient;
import com.baidu.hi.plugin.logcenter.utils.FileUtil;
import com.baidu.hi.plugin.logcenter.utils.HttpUtil;
import com.baidu.hi.plugin.logcenter.utils.NetworkUtil;
import com.baidu.hi.plugin.logcenter.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The specific log upload transaction, which is responsible for uploading log.
 * <p/>
 * With the 'force upload' switch set, it uploads even without a WiFi connection.
 */
public class SpecificLogUploadTransaction extends BaseTransaction implements Runnable {
    private static final String ZIP = "zip";

    private LogCenterPreference logPreference;

    private LogClient logClient;

    public SpecificLogUploadTransaction(Context context, LogCenterPreference logPreference, LogClient logClient) {
        super(context);
        this.logPreference = logPreference;
        this.logClient = logClient;
    }

    @Override
    void clear() {
        DebugLogUtil.i("Specific Upload clear.");
        if (logPreference != null) {
            // The force flag is not among the removed keys, so it stays as last stored.
            logPreference.remove(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_START);
            logPreference.remove(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_END);
            logPreference.remove(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_URL);
            logPreference.remove(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_KEY);
        }
    }

    @Override
    public void run() {
        try {
            boolean isForceUpload = logPreference.getBoolean(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_IS_FORCE);
            if (getContext() == null) {
                return;
            }
            // Either WiFi or the force flag lets the run proceed; the same condition is rechecked
            // before each file.
            if (!NetworkUtil.isNetworkInWIFI(getContext()) && !isForceUpload) {
                return;
            }
            if (logClient == null) {
                return;
            }
            if (logPreference == null) {
                return;
            }
            List<FileLog> logList = logClient.getNormalFileLogs();
            // A null or empty log list skips straight to clear(), dropping the request.
            if (logList != null && logList.size() > 0) {

                int beginDateTime = logPreference.getInt(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_START);
                int endDateTime = logPreference.getInt(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_END);
                String postUrl = logPreference.getString(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_URL);
                String generalParam = logPreference.getString(PreferenceKey.FILELOG_SPECIFIC_UPLOAD_KEY);
                // A missing URL or key also falls through to clear(), so an incomplete request is
                // discarded rather than kept.
                if (postUrl != null && postUrl.length() > 0 && generalParam != null && generalParam.length() > 0) {
                    File rootPath = FileUtil.getSDRootFile();
                    if (rootPath != null && !logList.isEmpty()) {
                        String filePath = logList.get(0).getFilePath();
                        // A null type turns off suffix filtering. If the start is not positive or
                        // the end precedes it, findLogs returns null, nothing is uploaded and the
                        // request is still cleared.
                        List<File> logFiles = FileLogFinder.findLogs(rootPath + filePath, null, beginDateTime, endDateTime);
                        if (logFiles != null) {
                            for (File file : logFiles) {
                                if ((NetworkUtil.isNetworkInWIFI(getContext())) || isForceUpload) {
                                    // A false result is only logged; the loop continues with the
                                    // next file and the request is cleared afterwards.
                                    boolean success = postSpecificLog(postUrl, file, generalParam);
                                    DebugLogUtil.i("Specific Upload: result " + success);
                                } else {
                                    DebugLogUtil.e("Specific Upload: Network is not ready.");
                                    return;
                                }
                            }
                        }
                    } else {
                        DebugLogUtil.e("Specific Upload: SD card is unmounted.");
                        return;
                    }
                }
            }
            clear();
        } catch (Throwable throwable) {
            DebugLogUtil.e("SpecificLogUploadTransaction", throwable);
        }
    }

    /**
     * Returns false for a null or missing file, key text that does not parse as JSON, a zip
     * failure or an empty zip list. It returns true otherwise, including for an empty file and
     * whatever the server answers.
     */
    private boolean postSpecificLog(final String url, final File file, String generalParam) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }

        long length = file.length();
        // A zero-length file is neither zipped nor posted, but the method still reports true.
        if (length > 0) {
            String postParam;
            try {
                // The stored key must be a JSON object; logname and file_ext are added or
                // overwritten on it and an & is appended. For example, key {"u":1} with file a.log
                // gives an object with u, logname a.log and file_ext zip, followed by &.
                JSONObject param = new JSONObject(generalParam);
                param.put("logname", file.getName());
                param.put("file_ext", "zip");
                postParam = param.toString() + "&";
                DebugLogUtil.i("Request Params: " + postParam);
            } catch (JSONException e) {
                DebugLogUtil.e("Request Params error", e);
                return false;
            }
            List<File> zipFiles;
            try {
                // ZipUtil returns a list, and each zip in it is handled separately below.
                zipFiles = ZipUtil.zipFile(file);
            } catch (IOException e) {
                DebugLogUtil.e("Zip failed Exception.", e);
                return false;
            }
            if (zipFiles == null || zipFiles.isEmpty()) {
                return false;
            } else {
                for (File zipFile : zipFiles) {
                    if (zipFile.exists() && zipFile.length() > 0) {
                        DebugLogUtil.i("Zip file " + zipFile.getAbsolutePath()
                                + " success, then continue try to upload it ..." + zipFile.length());
                        // The response is logged, but it does not affect the return value.
                        String[] result = HttpUtil.getPostResponse(url, zipFile, 30 * 1000, postParam);

                        DebugLogUtil.i("Post Response Code: "
                                + ((result[0] != null) ? result[0] : ""));
                        DebugLogUtil.i("Post Response Content: "
                                + ((result[1] != null) ? result[1] : ""));

                        // The zip is deleted whether or not the post worked, and the source log
                        // file is left untouched.
                        if (FileUtil.deleteFile(zipFile)) {
                            DebugLogUtil.i("Delete zip file.");
                        } else {
                            DebugLogUtil.e("Delete zip file failed.");
                        }
                    } else {
                        if (FileUtil.deleteFile(zipFile)) {
                            DebugLogUtil.i("Can not find zip file for uploading and so delete it.");
                        } else {
                            DebugLogUtil.e("Can not find zip file for uploading and then delete it failed.");
                        }
                    }
                }
            }
        }

        return true;
    }
}
