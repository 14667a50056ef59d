/*
 * Uploads stored client log records to a remote endpoint, either one at a time or in
 * gzip-compressed batches, and keeps a database copy of each record until the server accepts it.
 * startUploadReport gathers records from a caller list or from the database and splits them by log
 * type into a single-upload list and a batch list. uploadReport and uploadReportBatch then take
 * records off the end of their list on a background task, and the HTTP callbacks call them again
 * until the list is empty. Requests are gzipped, Base64-encoded and URL-encoded into a "p"
 * parameter, and responses are decoded back into JSON whose errno decides whether rows are deleted
 * or their retry count raised. The shared lists, reportStarted and batchWaitCount tie these calls
 * together, and nothing is sent unless the server environment is "online".
 */
package com.baidu.hi.services;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.db.LocalLogDBUtil;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.encoding.GzipUtil;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.utils.VoiceConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.zip.GZIPOutputStream;

/**
 * Lazily created singleton, so every caller shares the lists, counters and flags below.
 */
class LocalLogReporter {
    private static volatile LocalLogReporter instance = null;
    /**
     * Set only in the constructor; when false, uploadImmediately, uploadImmediatelyAndSave and
     * startUploadReport do nothing.
     */
    private boolean enabled = true;

    /**
     * Set to true by the startUploadReport task and cleared by stopReport; the success callbacks
     * chain the next upload only while it is true.
     */
    boolean reportStarted;
    /**
     * Handle to the delayed run scheduled by startUploadReport, kept so that a newer schedule or
     * stopReport can cancel it.
     */
    private Future reportFuture;
    /**
     * Records for one-by-one upload; rebuilt on every startUploadReport run and drained from the
     * end by the uploadReport callback chain.
     */
    List<LocalLog> localLogs;
    /**
     * Records of log types 3, 6, 9 and 14, drained up to 1000 at a time by uploadReportBatch.
     */
    List<LocalLog> localLogsBatch;
    /**
     * Counts records skipped because they are not flagged for immediate report; on a type-2
     * network, reaching 20 resets it and starts a database-driven upload.
     */
    int batchWaitCount = 0;


    private LocalLogReporter() {
        // Any SERVER_ENV value other than "online" disables reporting for the life of the
        // instance.
        if (!Constant.SERVER_ENV.equals("online")){
            enabled = false;
        }
    }

    /**
     * Reverses encodeRequest: the bytes are read as UTF-8 text, Base64-decoded, then gunzipped. If
     * either step throws, the result is an empty string, and both response handlers then leave the
     * records as they are.
     */
    private String decodeResponse(byte[] src) {
        byte[] gzip;
        try {
            String response = new String(src, "utf-8");
            gzip = Base64Util.decode(response);
        }catch (Exception e){
            LogUtil.e("LocalLogReporter", "getDecodedBase64Response", e);
            return "";
        }
        try {
            return GzipUtil.decompressToString(gzip);
        }catch (Exception e){
            LogUtil.e("LocalLogReporter", "Process Response Exception. ", e);
            return "";
        }
    }

    /**
     * Double-checked locking; the volatile field makes sure the second null check sees a fully
     * built instance.
     */
    public static LocalLogReporter getInstance() {
        if (instance == null) {
            synchronized (LocalLogReporter.class) {
                if (instance == null) {
                    instance = new LocalLogReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Raises the stored retry count for the record; a false result from the database helper is
     * only logged, and a missing helper skips the update.
     */
    private void updateRetryLimit(LocalLog log) {
        if (LocalLogDBUtil.getLocalLogDBUtil() != null && !LocalLogDBUtil.getLocalLogDBUtil().incrementRetryLimit(log)) {
            LogUtil.d("LocalLogReporter", "updateRetryLimit error, identity=" + log.getIdentity());
        }
    }

    /**
     * Removes the database row whose identity column matches; returns false when there is no
     * database helper.
     */
    private boolean deleteByIdentity(String identity) {
        boolean ret = false;
        if (LocalLogDBUtil.getLocalLogDBUtil() != null) {
            ret = LocalLogDBUtil.getLocalLogDBUtil().deleteWhere("identity =? ", new String[]{String.valueOf(identity)});
            LogUtil.d("LocalLogReporter", "delete: " + identity + ", ret=" + ret);
        }
        return ret;
    }

    /**
     * Gzip first, then Base64. If encoding throws, the empty string is returned, and callers check
     * for it to abort the send.
     */
    String encodeRequest(byte[] src) {
        String encodeStr = "";

        byte[] gzip = GzipUtil.compress(src);
        try {
            encodeStr = Base64Util.encode(gzip);

        } catch (Exception e) {
            LogUtil.e("LocalLogReporter", "getEncodedBase64Request", e);
        }
        return encodeStr;
    }

    /**
     * cancel(false) lets a run that has already started finish, while clearing reportStarted stops
     * the success callbacks from chaining further uploads.
     */
    void stopReport() {
        reportStarted = false;
        if (reportFuture != null) {
            reportFuture.cancel(false);
        }
    }

    /**
     * Only records that came from the database have a retry count to raise; other records are
     * simply dropped on failure.
     */
    void handleFailedLog(LocalLog eachLog, boolean isFromDatabase) {
        if(isFromDatabase)
            updateRetryLimit(eachLog);
    }

    /**
     * An errno of "200" deletes the database row, if the record came from there. Any other errno
     * raises its retry count instead. An empty decoded response changes nothing.
     */
    void handleSingleResponse(byte[] body, LocalLog log, String content ,boolean isFromDatabase) {

        String responseJson = decodeResponse(body).trim();
        LogUtil.d("LocalLogReporter", "responseJson: " + responseJson);
        JSONObject jsonObject;
        String errorno;
        if (!TextUtils.isEmpty(responseJson)) {
            jsonObject = JSONObject.parseObject(responseJson);
            errorno = jsonObject.getString("errno");
            if (errorno.equals("200")) {
                String logString = "report success, logid=" + jsonObject.getString("logid");
                if (isFromDatabase) {
                    boolean delete = deleteByIdentity(log.getIdentity());
                    logString += ",delete =" + delete;
                }
                LogUtil.w("LocalLogReporter", logString);
            } else {
                LogUtil.e("LocalLogReporter", "LocalLog Report Error: " + jsonObject);
                if (isFromDatabase) {
                    updateRetryLimit(log);
                }
            }
        }
    }

    /**
     * Applies one errno to the whole batch, following the rule in the comment inside.
     * currentLogBatch may be shrunk in place.
     */
    void handleBatchResponse(byte[] body, List<LocalLog> currentLogBatch) {
        String responseJson = decodeResponse(body).trim();
        LogUtil.w("LocalLogReporter", "responseJson: " + responseJson);
        JSONObject jsonObject;
        String errorno;
        if (!TextUtils.isEmpty(responseJson)) {
            jsonObject = JSONObject.parseObject(responseJson);
            errorno = jsonObject.getString("errno");
            LogUtil.w("LocalLogReporter", "LocalLog Report logId: " + jsonObject.getString("logid"));
            // 200、206、402 时清除（206 时失败的条目除外），其他情况都更新记录次数
            switch (errorno) {
                case "200":
                    for (LocalLog eachLog : currentLogBatch) {
                        deleteByIdentity(eachLog.getIdentity());
                    }
                    break;
                // errormsg holds comma-separated indexes into currentLogBatch marking failed
                // entries. For example, "0,2" on a three-record batch raises the retry count of
                // records 0 and 2, removes them, and deletes only record 1. Parts that are not
                // digits are skipped, and an empty errormsg leaves the whole batch untouched.
                case "206":
                    String error = jsonObject.getString("errormsg");
                    if (!TextUtils.isEmpty(error)) {
                        String[] results = error.split(",");
                        List<LocalLog> failLogs = new ArrayList<>();
                        for (String result : results) {
                            if (TextUtils.isDigitsOnly(result)) {
                                failLogs.add(currentLogBatch.get(Integer.parseInt(result)));
                            }
                        }
                        // Failed records are collected first and removed afterwards, so every
                        // index from errormsg is looked up against the original positions.
                        for (LocalLog failLog : failLogs) {
                            updateRetryLimit(failLog);
                            currentLogBatch.remove(failLog);
                        }
                        for (LocalLog eachLog : currentLogBatch) {
                            deleteByIdentity(eachLog.getIdentity());
                        }
                    }
                    break;
                case "402":
                    for (LocalLog eachLog : currentLogBatch) {
                        deleteByIdentity(eachLog.getIdentity());
                    }
                    break;
                // Every record keeps its row and gets its retry count raised. Removing while
                // iterating works here because the iterator of a CopyOnWriteArrayList walks a
                // snapshot.
                default:
                    for (LocalLog eachLog : currentLogBatch) {
                        updateRetryLimit(eachLog);
                        currentLogBatch.remove(eachLog);
                    }
                    break;
            }

        }
    }

    // 立即上传, 不保存到DB里
    public void uploadImmediately(LocalLog eachLog) {
        // isFromDatabase false means no insert, delete or retry update, and isAlarm false means
        // the callbacks start no follow-up upload.
        synchronized (this) {
            if (enabled) {
                LogUtil.d("LocalLogReporter", "immediate uploadReport start (not save): " + eachLog.logType);
                List<LocalLog> logList = new ArrayList<>();
                logList.add(eachLog);
                uploadReport(logList, false, false);
            }
        }
    }

    // 保存一份到DB, 并立即上传
    public void uploadImmediatelyAndSave(LocalLog eachLog) {
        // isFromDatabase true makes the task insert the record before sending. Success then
        // deletes the row, while failure or a skipped send leaves it stored for a later
        // startUploadReport run.
        synchronized (this) {
            if (enabled) {
                LogUtil.d("LocalLogReporter", "immediate uploadReport start: " + eachLog.logType);
                List<LocalLog> logList = new ArrayList<>();
                logList.add(eachLog);
                uploadReport(logList, false, true);
            }
        }
    }


    /**
     * 上报单条日志
     */
    void uploadReport(List<LocalLog> logs, boolean isAlarm, boolean isFromDatabase) {
        // While VoIP is enabled nothing is sent, and the records stay in the caller's list.
        if (VoiceConfig.isVoipEnabled()) {
            return;
        }
        if (logs.size() < 1) {
            return;
        }

        // The network type is read once, before the task is queued, and the task and its callbacks
        // use this captured value.
        int netWorkType = LocalLog.getNetworkType(NetworkUtil.getNetworkInfo(HiApplication.context));
        // 这一段逻辑: 如果wifi非alarm批量消息， 首次上报的条件是有20条数据未上报
        if (netWorkType == 2) {
            if (batchWaitCount >= 20) {
                LogUtil.d("LocalLogReporter", "There are " + batchWaitCount + " records, start report under wifi");
                batchWaitCount = 0;
                startUploadReport(true, null);
            }
        }

        // Each call sends at most one record; emptying the list depends on the callbacks calling
        // uploadReport again with the shared list.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LocalLog eachLog;
                // Locking the list keeps a callback chain and a new call from taking the same
                // record; the last element is taken, so records go out in reverse order.
                synchronized (logs) {
                    if (logs.isEmpty()) {
                        return;
                    }
                    eachLog = logs.remove(logs.size() - 1);
                }
                String content = eachLog.getContentFromDb();
                LogUtil.d("LocalLogReporter", content);
                // Returning here ends the task without any callback, so an alarm chain stops at
                // this record.
                if (TextUtils.isEmpty(content)) {
                    return;
                }

                byte[] src = null;
                try {
                    src = content.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                final String finalContent = encodeRequest(src);
                if (TextUtils.isEmpty(finalContent)) {
                    return;
                }

                // Alarm runs come from startUploadReport with rows already in the database, so
                // only non-alarm, database-backed calls insert. The insert happens before the
                // network checks, so the record survives a skipped send.
                if (!isAlarm && isFromDatabase) {
                    insertLog(eachLog);
                }

                // Records not flagged for immediate report wait for a later batch start; returning
                // here also ends an alarm chain.
                if (!eachLog.isReportImmediately()) {
                    batchWaitCount++; // 等待批量上报的数量加一
                    LogUtil.d("LocalLogReporter", "Not need report immediately, batchWaitCount=" + batchWaitCount +
                            " , netType=" + netWorkType);
                    return;
                }

                // 网络类型小于 2 时不上报
                if (netWorkType < 2) {
                    LogUtil.d("LocalLogReporter", "forbidden upload report. netType=" + netWorkType);
                    return;
                }

                String url;
                // Alarm-flagged records go to the alarm path and all others to the stat path on
                // the same host.
                if (!eachLog.isAlarmReport()){
                    url = "https://log.im.example/clientlog/stat";
                } else {
                    url = "https://log.im.example/clientlog/alarm";
                }

                Map<String, String> params = new HashMap<>();

                try {
                    params.put("p", URLEncoder.encode(finalContent, "utf-8" ));
                }catch (UnsupportedEncodingException e){
                    LogUtil.e("LocalLogReporter", "", e);
                    return;
                }

                // The failure callback always handles the record, then continues an alarm chain
                // whether or not reportStarted is still set.
                HttpClientMgr.getInstance().sendRequest(url, params, null, new MessageListener() {
                    public void fail(int errorCode, String content) {
                        LogUtil.e("LocalLogReporter", "uploadReport request onFailure " + errorCode,null);
                        handleFailedLog(eachLog, isFromDatabase);
                        if (isAlarm) {
                            if (localLogs != null && localLogs.size() > 0) {
                                uploadReport(localLogs, true, true);
                            }
                        }
                    }

                    public void receive(String response) {
                        LogUtil.d("LocalLogReporter", "uploadReport request onSuccess, id=" + eachLog.getIdentity());
                        if (response != null) {
                            handleSingleResponse(response.getBytes(), eachLog, finalContent, isFromDatabase);
                            // A success callback continues the alarm chain only while
                            // reportStarted is true, so stopReport halts it after the request in
                            // flight.
                            if (reportStarted) {
                                if (isAlarm) {
                                    if (localLogs != null && localLogs.size() > 0) {
                                        uploadReport(localLogs, true, true);
                                    }
                                }
                            }
                            if (isAlarm) {
                                if (localLogs != null && localLogs.size() < 1) {
                                    LogUtil.d("LocalLogReporter", "uploadReport finished: " + eachLog.logType);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * With isFromDB true the task runs at once. Otherwise any pending delayed run is cancelled and
     * replaced by one starting after 60,000 ms. A non-empty logs list is used instead of the
     * database, but those records are still treated as database-backed.
     */
    void startUploadReport(boolean isFromDB, @Nullable final List<LocalLog> logs) {
        synchronized (this) {
            if (enabled) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The callbacks read these fields when they fire, so a chain already
                        // running carries on with the new lists.
                        localLogs = new ArrayList<>();
                        localLogsBatch = new ArrayList<>();
                        List<LocalLog> tmpLogList = new ArrayList<>();
                        if (logs != null && !logs.isEmpty()) {
                            tmpLogList.addAll(logs);
                        } else {
                            if (LocalLogDBUtil.getLocalLogDBUtil() != null) {
                                tmpLogList.addAll(LocalLogDBUtil.getLocalLogDBUtil().listAll());
                            }
                        }
                        for (LocalLog eachLog : tmpLogList) {
                            // Types 3, 6, 9 and 14 take the batch path, and every other type goes
                            // one by one.
                            if (eachLog.logType == 3 ||
                                    eachLog.logType == 6 ||
                                    eachLog.logType == 9 ||
                                    eachLog.logType == 14
                                    ) {
                                localLogsBatch.add(eachLog);
                            } else {
                                localLogs.add(eachLog);
                            }
                        }

                        LogUtil.w("LocalLogReporter", "startUploadReport from DB! localLog size: " + localLogs.size() +
                                ", localLogsBatch size: " + localLogsBatch.size());

                        // Set before the first uploads so that their success callbacks keep the
                        // chains going.
                        reportStarted = true;
                        if (localLogs != null && localLogs.size() > 0) {
                            // isAlarm true marks a chained run: the record is not inserted again,
                            // and each callback starts the next record.
                            uploadReport(localLogs, true, true);
                        }

                        if (localLogsBatch != null && localLogsBatch.size() > 0) {
                            uploadReportBatch(localLogsBatch);
                        }
                    }
                };
                if (isFromDB) {
                    TaskExecutor.getInstance().execute(runnable);
                } else {
                    if (reportFuture != null) {
                        reportFuture.cancel(false);
                    }
                    reportFuture = TaskExecutor.getInstance().schedule(runnable, 1000 * 60); // 如果从内存中，1分钟后开始
                }
            }
        }
    }

    /**
     * 上报批量日志
     */
    void uploadReportBatch(final List<LocalLog> logsBatch) {
        if (VoiceConfig.isVoipEnabled()) {
            return;
        }

        if (logsBatch.size() < 1) {
            return;
        }
        // 网络类型为 2、3 时可以上报， 4 及以上需要数量不少于100， 否则不上报
        int netWorkType = LocalLog.getNetworkType(NetworkUtil.getNetworkInfo(HiApplication.context));
        // For example, on network type 4 a list of 99 records is held back, while 100 records are
        // sent; types 2 and 3 send any non-empty list.
        if (netWorkType < 2 ||
                (netWorkType >= 4 && logsBatch.size() < 100)) {
            LogUtil.d("LocalLogReporter", "forbidden upload report. netType=" + netWorkType +
                    ", size=" + logsBatch.size());
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 一次批量上报1000条信息
                final List<LocalLog> currentLogBatch = new CopyOnWriteArrayList<>();
                // Takes up to 1000 records from the end. For example, 2500 records go out as 1000,
                // 1000 and 500 over three chained calls.
                for (int i = 0; i < 1000 && !logsBatch.isEmpty(); i++) {
                    currentLogBatch.add(logsBatch.remove(logsBatch.size() - 1));
                }
                int currentCount = currentLogBatch.size();
                if (currentCount < 1) {
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Record contents are joined with newlines, one record per line, with no trailing
                // newline.
                for (int j = 0; j < currentCount; j++) {
                    if (j != 0) {
                        stringBuilder.append("\n").append(currentLogBatch.get(j).getContentFromDb());
                    } else {
                        stringBuilder.append(currentLogBatch.get(j).getContentFromDb());
                    }
                }

                final String content = stringBuilder.toString();
                LogUtil.d("LocalLogReporter", content);
                byte[] compress;
                try {
                    // The batch text is gzipped here and gzipped again by encodeRequest before
                    // Base64. The extra "compress" parameter set below is what distinguishes batch
                    // requests from single ones.
                    compress = compressGzip(content);
                } catch (Exception e) {

                    LogUtil.e("LocalLogReporter", "compress error: \n" + e.getMessage());
                    return;
                }

                final String finalContent = encodeRequest(compress);

                if (TextUtils.isEmpty(finalContent)) {
                    return;
                }

                Map<String, String> params = new HashMap<>();

                try {
                    params.put("p", URLEncoder.encode(finalContent, "utf-8" ));
                }catch (UnsupportedEncodingException e){
                    LogUtil.e("LocalLogReporter", "", e);
                    return;
                }

                params.put("compress", "gzip");
                HttpClientMgr.getInstance().sendRequest("https://log.im.example/clientlog/stat", params, null, new MessageListener() {
                    public void fail(int errorCode, String content) {
                        LogUtil.e("LocalLogReporter", "onHttpResponseFailedBatch " + errorCode, null);

                        // On transport failure every record keeps its row and gets its retry count
                        // raised. The chain continues with the remaining records even after
                        // stopReport.
                        updateRetryLimitForList(currentLogBatch);

                        // 批量上报时， 有条数超过1000的情况， 这时候需要确保所有日志都上报完毕。
                        if (localLogsBatch != null && localLogsBatch.size() > 0) {
                            uploadReportBatch(localLogsBatch);
                        }
                    }

                    public void receive(String response) {
                        LogUtil.d("LocalLogReporter", "onHttpResponseSuccessBatch request onSuccess");
                        if (response != null) {
                            handleBatchResponse(response.getBytes(), currentLogBatch);
                            // After a response, the next slice is sent only while reportStarted is
                            // true.
                            if (reportStarted) {
                                if (localLogsBatch != null && localLogsBatch.size() > 0) {
                                    uploadReportBatch(localLogsBatch);
                                }
                            }
                            if (localLogsBatch != null && localLogsBatch.size() < 1) {
                                LogUtil.d("LocalLogReporter", "uploadReportBatch finished");
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Raises the retry count of each record in turn, one database call per record.
     */
    void updateRetryLimitForList(List<LocalLog> currentLogBatch) {
        for (LocalLog eachLog : currentLogBatch) {
            updateRetryLimit(eachLog);
        }
    }


    // 第一次保存到database时，原始的无encode, GZip，非Base64编码的明文日志
    void insertLog(LocalLog log) {
        // The new row copies identity, type and content, with 0 as the fourth constructor
        // argument. The content is stored as read, because encoding only happens at send time.
        String identity = log.getIdentity();
        int logType = log.getLogType();
        String content = log.getContentFromDb();
        LogUtil.d("LocalLogReporter", "insert: " + identity + " logType: " + logType);
        LocalLog localLog = new LocalLog(identity, logType, content, 0);
        LocalLogDBUtil localLogDBUtil = LocalLogDBUtil.getLocalLogDBUtil();
        if (localLogDBUtil != null) {
            localLogDBUtil.insertEntity(localLog);
        } else {
            LogUtil.e("LocalLogReporter", "LocalLogDBUtil is Null,type=" + logType);
        }

    }

    /**
     * Copies the UTF-8 bytes through a 1024-byte buffer into a GZIPOutputStream. finish() writes
     * the gzip trailer before the array is read, so the bytes returned form a complete gzip
     * stream. Exceptions reach the caller, which then drops the batch.
     */
    byte[] compressGzip(String content) throws Exception{
        byte[] zipArray = null;
        byte[] rawContent = content.getBytes("utf-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rawContent);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream);

        byte[] tmp = new byte[1024];
        while (true) {
            int size = byteArrayInputStream.read(tmp, 0, tmp.length);
            if (size == -1) {
                break;
            }
            gzipStream.write(tmp, 0, size);
        }
        gzipStream.finish();
        gzipStream.close();

        zipArray = outputStream.toByteArray();
        outputStream.flush();
        outputStream.close();
        byteArrayInputStream.close();

        return zipArray;
    }
}
