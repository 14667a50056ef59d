/*
 * Runs one image upload, reporting either to a web page or to PicUploadLogic depending on
 * useJsCallback. doTransaction first validates the file and its digest, then requests an upload
 * slot, sends the bytes with BosUploadTask and posts a completion report. All of this runs between
 * AppStateUtil.markTaskStart and markTaskEnd. Failures pass through notifyResult, which turns a
 * TRANSACTION_CODE into a JS code and message or a PicUploadLogic state, while successes are sent
 * directly. Progress flows from the inner listener to getListeners, which include this object, and
 * on to the same channel.
 */
package com.baidu.hi.file.transaction;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.loader.UploadLoader;
import com.baidu.hi.file.bos.response.EtagHeaderResponse;
import com.baidu.hi.file.bos.processor.BosUploadTask;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.PicWebAppUploadReportLoader;
import com.baidu.hi.file.fileshare.loader.PicWebAppUploadLoader;
import com.baidu.hi.file.fileshare.processor.PicWebAppUploadProcessor;
import com.baidu.hi.file.fileshare.processor.SyncHttpProcessor;
import com.baidu.hi.file.fileshare.response.PicWebAppUploadResponse;
import com.baidu.hi.logic.PicUploadLogic;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads an image for a web app. It gets a sign, uploads to BOS, then syncs. It reports to itself
 * as a progress listener and sends results either to a JS callback or to PicUploadLogic.
 */
public class PicWebAppUploadTransaction extends FileTransaction implements FShareProgressListener {
    /**
     * Used twice: as the suffix of both JS callback function names, and as the entity key in
     * PicUploadLogic.
     */
    private final String callbackId;
    /**
     * Sent with both the sign request and the completion report.
     */
    private final long agentId;
    private final String filePath;
    /**
     * True sends results and progress to JS functions; false sends them to PicUploadLogic. It also
     * sets the progress step in UploadProgressListener.
     */
    final boolean useJsCallback;

    public PicWebAppUploadTransaction(String callback, String filePath, long mAgentId, boolean useJsCallback) {
        this.callbackId = callback;
        this.filePath = filePath;
        this.agentId = mAgentId;
        this.useJsCallback = useJsCallback;
        // Registering itself lets the inner UploadProgressListener's fan-out reach onProgress
        // below.
        addListener(this);
    }

    private void callJsCompletion(long taskId, String fId, String md5, int code, String error) {
        Map<String, Object> params = new HashMap<>();
        // taskId is sent as a string, while code stays an int.
        params.put("taskID", String.valueOf(taskId));
        params.put("fid", fId);
        params.put("fmd5", md5);
        params.put("code", code);
        params.put("error", error);

        // The function name is a fixed prefix plus callbackId, so each caller gets its own
        // callback.
        CallJsFunctionEvent.callFunction("UPLOAD_FILE_COMPLETION_CALLBACK" + callbackId, params);
    }

    /**
     * progress is a fraction from 0 to 1; the only caller passes a speed of 0.
     */
    private void callJsProgress(float progress, int speed) {
        Map<String, Object> params = new HashMap<>();
        params.put("progress", progress);
        params.put("speed", speed);
        CallJsFunctionEvent.callFunction("UPLOAD_FILE_PROGRESS_CALLBACK" + callbackId, params);
    }

    private void notifyResult(TRANSACTION_CODE code, long taskId, String fId, String md5) {
        if (useJsCallback) {
            // JS path: 404 for NOT_EXISTED and 401 for everything else, with the message chosen by
            // code. For example, SERVER_ERROR gives 401 and "upload failure", while a code not
            // listed keeps "error".
            int ret = 401;
            String error = "error";
            if (code == TRANSACTION_CODE.NOT_EXISTED) {
                ret = 404;
                error = "file no exist";
            } else if (code == TRANSACTION_CODE.SERVER_ERROR) {
                error = "upload failure";
            } else if (code == TRANSACTION_CODE.ERROR) {
                error = "bos response failure";
            } else if (code == TRANSACTION_CODE.NETWORK_ERROR) {
                error = "network error";
            }
            callJsCompletion(taskId, fId, md5, ret, error);
        } else {
            // PicUploadLogic path: -1 for NOT_EXISTED and -4 otherwise, always with an empty fid
            // and zero task id and progress.
            int ret = -4;
            if (code == TRANSACTION_CODE.NOT_EXISTED) {
                ret = -1;
            }
            PicUploadLogic.getInstance().updateEntity(callbackId, "", 0, ret, 0);
        }
    }

    @Override
    protected TRANSACTION_CODE doTransaction() {
        // Started before the checks, so the two early returns must call markTaskEnd themselves,
        // since they sit outside the try whose finally covers the rest.
        AppStateUtil.markTaskStart();
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            notifyResult(TRANSACTION_CODE.NOT_EXISTED, 0, "", "");
            AppStateUtil.markTaskEnd();
            return TRANSACTION_CODE.NOT_EXISTED;
        }
        FileDigestUtil.FileDigestInfo fileInfo = FileDigestUtil.computeFileInfo(filePath);
        // A file whose digest cannot be computed, has no md5 or is empty is reported as
        // NOT_EXISTED, the same as a missing path.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.md5) || fileInfo.size <= 0) {
            notifyResult(TRANSACTION_CODE.NOT_EXISTED, 0, "", "");
            AppStateUtil.markTaskEnd();
            return TRANSACTION_CODE.NOT_EXISTED;
        }

        try {
            PicWebAppUploadProcessor processor = new PicWebAppUploadProcessor(new PicWebAppUploadLoader(filePath, agentId,
                    fileInfo.size, fileInfo.md5, fileInfo.bmd5));
            PicWebAppUploadResponse response = processor.execute();
            // Code 304 means the server already has the file, so success is reported right away
            // with the returned fid and nothing is uploaded. The finally block calls markTaskEnd
            // on this path too.
            if (response.getCode() == 304) {
                if (useJsCallback) {
                    callJsCompletion(response.getTaskId(), response.getFid(), fileInfo.md5, 200, "");
                } else {
                    PicUploadLogic.getInstance().updateEntity(callbackId, response.getFid(), response.getTaskId(), 2, 100);
                }
                return TRANSACTION_CODE.SUCCESS;
            } else if (response.getCode() != 200 || TextUtils.isEmpty(response.getUploadUrl()) || TextUtils.isEmpty(response.getSign())) {
                //上报服务器错误
                LogUtil.d(getTag(), "upload sign failure, code =" + response.getCode());
                notifyResult(TRANSACTION_CODE.SERVER_ERROR, response.getTaskId(), response.getFid(), fileInfo.md5);
                return TRANSACTION_CODE.SERVER_ERROR;
            }
            // The URL must have a host, which is passed separately to UploadLoader. A URL with no
            // host ends as SERVER_ERROR before any upload starts.
            Uri uri = Uri.parse(response.getUploadUrl());
            if (uri == null || TextUtils.isEmpty(uri.getHost())) {
                notifyResult(TRANSACTION_CODE.SERVER_ERROR, response.getTaskId(), response.getFid(), fileInfo.md5);
                return TRANSACTION_CODE.SERVER_ERROR;
            }

            //bos upload
            UploadLoader loader = new UploadLoader(new File(filePath), response.getUploadUrl(), fileInfo.size, fileInfo.bmd5, response.getSign(), uri.getHost());
            BosUploadTask mBosUploadTask = new BosUploadTask(loader);
            mBosUploadTask.setProgressListener(new UploadProgressListener(0));
            EtagHeaderResponse bosResponse = mBosUploadTask.execute();
            if (bosResponse != null && bosResponse.responseCode == BOS_RESP_CODE.SUCCESS) {
                // sync
                SyncHttpProcessor syncProcessor = new SyncHttpProcessor(new PicWebAppUploadReportLoader(agentId, response.getTaskId(), response.getFid(),fileInfo.md5));
                syncProcessor.execute();
                if (useJsCallback) {
                    callJsCompletion(response.getTaskId(), response.getFid(), fileInfo.md5, 200, "");
                } else {
                    PicUploadLogic.getInstance().updateEntity(callbackId, response.getFid(), response.getTaskId(), 2, 100);
                }
                return TRANSACTION_CODE.SUCCESS;
            } else {
                LogUtil.d(getTag(), "bos response failure");
                // On BOS failure, including a null response, the fid is sent empty but the task id
                // is kept.
                notifyResult(TRANSACTION_CODE.ERROR, response.getTaskId(), "", fileInfo.md5);
                return TRANSACTION_CODE.ERROR;
            }
        } catch (Exception e) {
            LogUtil.e(getTag(), e.getMessage(), e);
            notifyResult(TRANSACTION_CODE.NETWORK_ERROR, 0, "", "");
            return TRANSACTION_CODE.NETWORK_ERROR;
        } finally {
            AppStateUtil.markTaskEnd();
        }
    }

    @Override
    public String getTag() {
        return "PicWebAppUploadTransact";
    }



    @Override
    public void onProgress(int progress) {
        if (useJsCallback) {
            // A whole percentage from 0 to 100 becomes a fraction for JS; for example, 40 becomes
            // 0.4.
            callJsProgress(progress / 100.0F, 0);
        } else {
            PicUploadLogic.getInstance().updateProgress(callbackId, progress);
        }
    }

    @Override
    public void onStart(String fId) {
    }

    @Override
    public void onTransactionResult(TRANSACTION_CODE code, String reason) {
    }

    private class UploadProgressListener implements ProgressListener {
        private int percent;
        UploadProgressListener(int percent) {
            this.percent = percent;
        }

        @Override
        public void onProgress(long sent, long total) {
            // JS callers get every 1 percent rise; PicUploadLogic gets steps of 10 percent.
            int progressStep = 10;
            if (useJsCallback) {
                progressStep = 1;
            }
            if (total >= sent) {
                int newPercent = (int) (sent * 100 / total);
                // Measured from the last forwarded value, not against a fixed grid. Starting from
                // 0, a value of 9 is skipped and 13 is forwarded, so the next one must reach 23. A
                // final 100 can be skipped if the last forwarded value was above 90; the success
                // path covers this by setting progress 100 itself.
                if (newPercent - percent >= progressStep) {
                    percent = newPercent;
                    LogUtil.I(getTag(), "Upload Progress: " + percent);
                    if (getListeners() != null) {
                        for (FShareProgressListener listener : getListeners()) {
                            if (listener != null) {
                                listener.onProgress(percent);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void cancelAll() {
    }
}
