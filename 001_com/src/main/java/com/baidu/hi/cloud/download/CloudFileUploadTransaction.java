/*
 * Uploads a local file to the private cloud by running up to three blocking steps from
 * doTransaction: requesting an upload sign, sending the file body to the returned storage URL with
 * progress reports, and notifying the server of the new file id. The steps share state only
 * through fields written onto the one FShareFile (sign, fileId, url, etag), so they must run in
 * this order. Each network step is added to fileShareSteps or bosSteps before it executes, which
 * lets cancelAll reach whichever step is running. Pause and cancel checks around each step turn an
 * interruption into PAUSED or CANCELLED. Server result codes are mapped to TRANSACTION_CODE
 * values, and bad input or a null response throws FileTransactionNullPointerException.
 */
package com.baidu.hi.cloud.download;

import android.text.TextUtils;

import com.baidu.hi.cloud.loader.UploadGetSignLoader;
import com.baidu.hi.cloud.loader.UploadSendNotifyLoader;
import com.baidu.hi.cloud.processor.UploadGetSignProcessor;
import com.baidu.hi.cloud.processor.UploadSendNotifyProcessor;
import com.baidu.hi.cloud.response.UploadGetSignResponse;
import com.baidu.hi.cloud.response.UploadSendNotifyResponse;
import com.baidu.hi.file.bos.processor.BosCancelable;
import com.baidu.hi.file.bos.processor.BosUploadTask;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.bos.response.EtagHeaderResponse;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.loader.UploadLoader;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.transaction.FileTransaction;
import com.baidu.hi.file.transaction.FileTransactionNullPointerException;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.utils.LogUtil;

import java.io.File;

/**
 * <p/>
 * 私有云文件上传交易
 */
public class CloudFileUploadTransaction extends FileTransaction {

    /**
     * 需要上传的文件
     */
    private final FShareFile shareFile;

    /**
     * 私有云文件上传交易构造函数
     *
     * @param file 上传文件
     */
    public CloudFileUploadTransaction(FShareFile file) {
        // The same instance is read and updated by every step, so results of earlier steps are
        // visible to later ones through it.
        this.shareFile = file;
    }

    @Override
    public TRANSACTION_CODE doTransaction() {

        // 判断文件是否存在
        File fLocal = new File(shareFile.filePath);
        // A missing local file ends the transaction with NOT_EXISTED before any network request is
        // made.
        if (!fLocal.exists()) {
            return TRANSACTION_CODE.NOT_EXISTED;
        }

        // 1. upload get sign
        TRANSACTION_CODE result = requestUploadSign(shareFile);
        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::request sign finish: " + result);
        // FAST_UPLOAD counts as a good outcome here: the server already holds the content, so only
        // the upload and notify steps are skipped.
        if (TRANSACTION_CODE.SUCCESS != result && TRANSACTION_CODE.FAST_UPLOAD != result) {
            return result;
        }

        // 如果不触发秒传,则执行上传操作
        if (TRANSACTION_CODE.SUCCESS == result) {
            // 2. upload file
            result = uploadFile(shareFile);
            LogUtil.d("CloudFileUploadTransaction", "CloudUpload::file upload finish: " + result);
            if (TRANSACTION_CODE.SUCCESS != result) {
                return result;
            }

            // 3. send notify
            result = sendUploadNotify(shareFile);
            LogUtil.d("CloudFileUploadTransaction", "CloudUpload::notify server finish: " + result);
            if (TRANSACTION_CODE.SUCCESS != result) {
                return result;
            }
        }

        // Reached both after all three steps succeed and after a fast upload, so the caller cannot
        // tell the two cases apart from the return value.
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * 请求签名
     *
     * @param fShareFile 文件
     * @return 状态码
     */
    private TRANSACTION_CODE requestUploadSign(FShareFile fShareFile) {
        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::getUploadSign");

        // Pause is tested before cancel, so when both flags are set the result is PAUSED.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // check file info
        if (null == fShareFile || TextUtils.isEmpty(fShareFile.fileName)
                || TextUtils.isEmpty(fShareFile.fileHash)
                || TextUtils.isEmpty(fShareFile.contentMd5)
                || fShareFile.fileSize <= 0) {
            // Bad metadata throws instead of returning a code: fileName, fileHash and contentMd5
            // must be non-empty and fileSize must be positive, so a zero-byte file fails here.
            String message = "CloudFileUploadTransaction::CloudUpload::file invalid.";
            throw new FileTransactionNullPointerException(message);
        }

        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::1. start request sign ...");
        // request and execute
        UploadGetSignLoader getSignLoader = new UploadGetSignLoader(fShareFile);
        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::sign loader: " + getSignLoader.toString());
        UploadGetSignProcessor getSignProcessor = new UploadGetSignProcessor(getSignLoader);

        // Registered before execute so that cancelAll can cancel this processor while the request
        // is still in progress.
        fileShareSteps.add(getSignProcessor);

        UploadGetSignResponse getSignResponse = getSignProcessor.execute();
        if (null == getSignResponse) {
            String message = "CloudFileUploadTransaction::CloudUpload::sign response null.";
            throw new FileTransactionNullPointerException(message);
        }

        // Pause and cancel override the response only when the loader reports it was cancelled; if
        // neither flag is set, the response is handled normally below.
        if (getSignLoader.cancelled) {
            // 如果是暂停或取消则不更新状态
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }

            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }

        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::sign response: " + getSignResponse.toString());

        // error code处理
        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::sign result code: " + getSignResponse.resultCode.getCode());

        // Server codes map as follows: OK gives SUCCESS, FAST_UPLOAD and FILE_EXIST give
        // FAST_UPLOAD, SEND_TIMEOUT gives TIMEOUT, BDUSS_EXPIRE gives BDUSS_ERROR, EXCEED_QUOTA
        // gives NO_SPACE, and anything else gives SERVER_ERROR.
        switch (getSignResponse.resultCode) {
            case OK:
                if (TextUtils.isEmpty(getSignResponse.sign) || TextUtils.isEmpty(getSignResponse.fid)
                        || TextUtils.isEmpty(getSignResponse.url)) {
                    String errmsg = "CloudUpload::sign response code(OK) but values is null.";
                    LogUtil.e("CloudFileUploadTransaction", errmsg);
                    return TRANSACTION_CODE.SERVER_ERROR;
                }

                fShareFile.sign = getSignResponse.sign;
                fShareFile.fileId = getSignResponse.fid;
                // The returned url is concatenated onto the configured endpoint, and uploadFile
                // uses the result as the full target address.
                fShareFile.url = BosConfig.getEndpoint() + getSignResponse.url;
                // Only the OK branch calls notifyStarted; the fast-upload branch below returns
                // without it.
                notifyStarted(fShareFile.fileId);
                return TRANSACTION_CODE.SUCCESS;
            case FAST_UPLOAD:
            // FILE_EXIST is handled like FAST_UPLOAD and needs only fid, so sign and url stay
            // unset on the file.
            case FILE_EXIST:
                if (TextUtils.isEmpty(getSignResponse.fid)) {
                    String errmsg =
                            "CloudUpload::sign response FAST_UPLOAD/FILE_EXIST but fid is null.";
                    LogUtil.e("CloudFileUploadTransaction", errmsg);
                    return TRANSACTION_CODE.SERVER_ERROR;
                }

                fShareFile.fileId = getSignResponse.fid;
                LogUtil.d("CloudFileUploadTransaction",
                        "CloudUpload::sign response FAST_UPLOAD/FILE_EXIST.");
                return TRANSACTION_CODE.FAST_UPLOAD;
            case SEND_TIMEOUT:
                LogUtil.e("CloudFileUploadTransaction", "CloudUpload::sign response SEND_TIMEOUT.");
                return TRANSACTION_CODE.TIMEOUT;
            case BDUSS_EXPIRE:
                LogUtil.e("CloudFileUploadTransaction",
                        "CloudUpload::sign response BDUSS_EXPIRE.");
                return TRANSACTION_CODE.BDUSS_ERROR;
            case EXCEED_QUOTA:
                LogUtil.e("CloudFileUploadTransaction",
                        "CloudUpload::sign response EXCEED_QUOTA.");
                return TRANSACTION_CODE.NO_SPACE;
            default:
                LogUtil.e("CloudFileUploadTransaction",
                        "CloudUpload::sign response unknown error.");
                return TRANSACTION_CODE.SERVER_ERROR;
        }
    }

    /**
     * 上传文件
     *
     * @param fShareFile 上传文件
     * @return 状态码
     */
    private TRANSACTION_CODE uploadFile(FShareFile fShareFile) {
        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::startUploadFile");

        // Unlike doTransaction, a missing path or file at this point throws instead of returning
        // NOT_EXISTED.
        if (TextUtils.isEmpty(fShareFile.filePath)) {
            String message = "CloudFileUploadTransaction::CloudUpload::file path is null.";
            throw new FileTransactionNullPointerException(message);
        }

        File file = new File(fShareFile.filePath);
        if (!file.exists()) {
            String message = "CloudFileUploadTransaction::CloudUpload::file is missing.";
            throw new FileTransactionNullPointerException(message);
        }

        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // check data
        if (TextUtils.isEmpty(fShareFile.url) || TextUtils.isEmpty(fShareFile.contentMd5)
                || TextUtils.isEmpty(fShareFile.sign) || fShareFile.fileSize <= 0) {
            // url and sign come from a successful requestUploadSign, so this step cannot run on
            // its own without it.
            String message = "CloudFileUploadTransaction::CloudUpload::file args error.";
            throw new FileTransactionNullPointerException(message);
        }

        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::2. start file upload ...");
        // request and execute
        UploadLoader uploadLoader = new UploadLoader(file, fShareFile.url,
                fShareFile.fileSize, fShareFile.contentMd5, fShareFile.sign);
        LogUtil.I("CloudFileUploadTransaction", "CloudUpload::upload loader: " + uploadLoader.toString());
        BosUploadTask uploadTask = new BosUploadTask(uploadLoader);
        // Added to bosSteps so that cancelAll can cancel the upload while bytes are being sent.
        bosSteps.add(uploadTask);
        // Starting at 0 means a listener hears nothing until at least 1% has been transferred.
        uploadTask.setProgressListener(new UploadProgressListener(0));

        EtagHeaderResponse uploadResponse = uploadTask.execute();
        // An upload interrupted by cancelAll maps to PAUSED or CANCELLED rather than to the error
        // its response would carry.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        } else if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        // The null check comes after the pause and cancel checks, so an interrupted upload that
        // returns null is not treated as an error.
        if (null == uploadResponse) {
            String message = "CloudFileUploadTransaction::CloudUpload::upload response null.";
            throw new FileTransactionNullPointerException(message);
        }

        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::upload response: " + uploadResponse.toString());

        // error code flow
        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::upload response code: " + uploadResponse.responseCode.getCode());

        switch (uploadResponse.responseCode) {
            case SUCCESS:
                // A SUCCESS response without an etag is reported as SERVER_ERROR. The stored etag
                // is not passed to the notify step, which sends only fileId.
                if (TextUtils.isEmpty(uploadResponse.etag)) {
                    String errmsg = "CloudUpload::upload SUCCESS but aTag is null.";
                    LogUtil.e("CloudFileUploadTransaction", errmsg);
                    return TRANSACTION_CODE.SERVER_ERROR;
                } else {
                    fShareFile.etag = uploadResponse.etag;
                    LogUtil.I("CloudFileUploadTransaction",
                            "CloudUpload::upload SUCCESS aTag: " + uploadResponse.etag);
                    return TRANSACTION_CODE.SUCCESS;
                }
            case SEND_TIMEOUT:
                LogUtil.e("CloudFileUploadTransaction", "CloudUpload::upload SEND_TIMEOUT.");
                return TRANSACTION_CODE.TIMEOUT;
            default:
                LogUtil.e("CloudFileUploadTransaction", "CloudUpload::upload unknown error.");
                return TRANSACTION_CODE.SERVER_ERROR;
        }
    }

    /**
     * 发送服务端通知
     *
     * @param fShareFile 上传文件
     * @return 状态码
     */
    private TRANSACTION_CODE sendUploadNotify(FShareFile fShareFile) {
        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::sentUploadNotify");

        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // fileId is set by requestUploadSign, and it must be non-empty by the time this step runs.
        if (TextUtils.isEmpty(fShareFile.fileId)) {
            String message = "CloudFileUploadTransaction::CloudUpload::send notify fid is null.";
            throw new FileTransactionNullPointerException(message);
        }

        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::3. start send notify ...");
        // request and execute
        UploadSendNotifyLoader sendNotifyLoader = new UploadSendNotifyLoader(fShareFile.fileId);
        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::send notify loader: " + sendNotifyLoader.toString());
        UploadSendNotifyProcessor sendNotifyProcessor = new UploadSendNotifyProcessor(sendNotifyLoader);

        fileShareSteps.add(sendNotifyProcessor);

        UploadSendNotifyResponse sendNotifyResponse = sendNotifyProcessor.execute();
        if (null == sendNotifyResponse) {
            String message = "CloudFileUploadTransaction::CloudUpload::send notify response is null.";
            throw new FileTransactionNullPointerException(message);
        }

        // As in the sign step, the response is overridden only when the loader was cancelled and
        // the transaction is paused or cancelled.
        if (sendNotifyLoader.cancelled) {
            // 如果是暂停或取消则不更新状态
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }

            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }

        LogUtil.d("CloudFileUploadTransaction", "CloudUpload::send notify response: " + sendNotifyResponse.toString());

        // error code flow
        switch (sendNotifyResponse.resultCode) {
            // The notify step has no quota or fast-upload cases; any code other than OK,
            // SEND_TIMEOUT or BDUSS_EXPIRE becomes SERVER_ERROR.
            case OK:
                return TRANSACTION_CODE.SUCCESS;
            case SEND_TIMEOUT:
                LogUtil.e("CloudFileUploadTransaction", "send notify response SEND_TIMEOUT. ");
                return TRANSACTION_CODE.TIMEOUT;
            case BDUSS_EXPIRE:
                LogUtil.e("CloudFileUploadTransaction", "send notify response BDUSS_EXPIRE. ");
                return TRANSACTION_CODE.BDUSS_ERROR;
            default:
                LogUtil.e("CloudFileUploadTransaction", "send notify response unknown error. ");
                return TRANSACTION_CODE.SERVER_ERROR;
        }
    }

    /**
     * Cancels nothing unless the transaction is already marked paused or cancelled. When both
     * flags are set, each registered step's cancel is called twice. Every step ever added is
     * cancelled, including ones that have already finished.
     */
    @Override
    public void cancelAll() {
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor fileShareProcessor : fileShareSteps) {
                    fileShareProcessor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable bosLoader : bosSteps) {
                    bosLoader.cancel();
                }
            }
        }
        if (isCancelled()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor fileShareProcessor : fileShareSteps) {
                    fileShareProcessor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable bosLoader : bosSteps) {
                    bosLoader.cancel();
                }
            }
        }
    }

    /**
     * 内部类：上传进度回调
     */
    private class UploadProgressListener implements ProgressListener {

        /**
         * Highest whole percent already reported; it only increases, which keeps listener updates
         * monotonic.
         */
        private int percent;

        UploadProgressListener(int percent) {
            this.percent = percent;
        }

        @Override
        public void onProgress(long bytesTransferred, long totalBytes) {
            // Skips callbacks where more bytes are reported than the total, so a listener never
            // receives a value above 100.
            if (totalBytes < bytesTransferred) {
                return;
            }

            // The product is computed in long before dividing, so large files do not overflow.
            // Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
            int newPercent = (int) (bytesTransferred * 100 / totalBytes);
            // Drops repeats and drops, so many callbacks that land within 25% produce a single
            // onProgress(25).
            if (newPercent <= percent) {
                return;
            }

            percent = newPercent;
            // 通知进度
            if (getListeners() != null) {
                for (FShareProgressListener listener : getListeners()) {
                    if (listener != null) {
                        listener.onProgress(percent);
                    }
                }
            }
        }
    }

    @Override
    public String getTag() {
        // Returns the same string used as the log tag throughout the class.
        return "CloudFileUploadTransaction";
    }
}
