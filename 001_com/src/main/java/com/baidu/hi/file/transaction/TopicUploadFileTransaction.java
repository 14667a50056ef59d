/*
 * Uploads a local file to a group in three server steps that doTransaction runs in order: get an
 * upload sign, send the bytes to BOS with that sign, then tell the server the upload finished. One
 * FShareFile, given to the constructor, is filled by prepareFile and then read and updated by each
 * step (fileId, sign, url, etag), so a step fails its input checks if an earlier one was skipped.
 * Each step first checks pause and cancel and validates its inputs, throwing
 * FileTransactionNullPointerException when they are missing. It then adds its processor or task to
 * fileShareSteps or bosSteps, where cancelAll can reach it, and maps the server result to a
 * TRANSACTION_CODE. A fast-upload answer to the sign request ends the chain early with
 * FAST_UPLOAD. BOS upload progress reaches the registered listeners as whole percentages through
 * UploadProgressListener.
 */
package com.baidu.hi.file.transaction;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.loader.UploadLoader;
import com.baidu.hi.file.bos.response.EtagHeaderResponse;
import com.baidu.hi.file.bos.processor.BosCancelable;
import com.baidu.hi.file.bos.processor.BosUploadTask;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FSHARE_FU_CODE;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.TopicGetUploadSignLoader;
import com.baidu.hi.file.fileshare.loader.TopicSetUploadSuccessLoader;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.fileshare.processor.TopicGetUploadSignProcessor;
import com.baidu.hi.file.fileshare.processor.TopicSetUploadSuccessProcessor;
import com.baidu.hi.file.fileshare.response.TopicGetUploadSignResponse;
import com.baidu.hi.file.fileshare.response.TopicSetUploadSuccessResponse;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.FileUtil3;

import java.io.File;

/**
 * 群文件传输
 * 1. 初始化FSHareFile实例
 * 2. 获取群文件上传签名
 * 3. 上传
 * 4. 通知群文件上传成功
 */
public class TopicUploadFileTransaction extends FileTransaction {

    /**
     * 群上传实体文件Model
     */
    private final FShareFile shareFile;

    /**
     * Keeps the given FShareFile as the single model every step mutates; its filePath, targetId
     * and targetType must already be set because doTransaction reads them back, and a non-empty
     * fileId marks a resumed transfer.
     */
    TopicUploadFileTransaction(final FShareFile file, boolean isSpecial) {
        this.shareFile = file;
    }

    /**
     * 初始化群文件.
     *
     * @param path     : 文件路径
     * @param targetId : 群ID
     * @return FShareFile
     */
    private FShareFile prepareFile(String path, long targetId,
                                   int targetType) {
        // The field itself is filled in place, so the returned object and shareFile are the same
        // instance.
        FShareFile fShareFile = shareFile;
        fShareFile.targetId = targetId;
        fShareFile.targetType = targetType;
        fShareFile.uploaderUid = AccountManager.getInstance().getUid();
        fShareFile.uploadBaiduId = AccountManager.getInstance().getNickname();
        fShareFile.fileName = FileUtil3.getFileName(path);
        fShareFile.filePath = path;
        fShareFile.fileType = FileTypeHelper.getFileType(FileUtil3.getFileExtension(path));
        fShareFile.loadType = FILE_LOAD_TYPE.UPLOAD;
        fShareFile.fileId = shareFile.fileId;

        // For an existing file the digest supplies hash, extra and size; if computeFileInfo
        // returns null these become "" and 0, which getTopicUploadSign then rejects by throwing. A
        // missing file is marked FAILED, and doTransaction returns NOT_EXISTED for it.
        File file = new File(path);
        if (file.exists()) {
            FileDigestUtil.FileDigestInfo csInfo = FileDigestUtil.computeFileInfo(path);
            fShareFile.fileHash = null != csInfo ? csInfo.md5 : "";
            fShareFile.fileExtra = null != csInfo ? csInfo.bmd5 : "";
            fShareFile.fileSize = null != csInfo ? csInfo.size : 0;
            fShareFile.fileStatus = FILE_STATUS.PROCESSING;
        } else {
            fShareFile.fileStatus = FILE_STATUS.FAILED;
        }

        LogUtil.I(getTag(), "Prepare FShare file: " + fShareFile.toString());
        return fShareFile;
    }

    /**
     * 获取群上传上传签名.
     *
     * @param fShareFile : FShareFile
     * @return TRANSACTION_CODE
     */
    private TRANSACTION_CODE getTopicUploadSign(final FShareFile fShareFile) {
        // 检查事务状态
        if (isPaused()) return TRANSACTION_CODE.PAUSED;
        if (isCancelled()) return TRANSACTION_CODE.CANCELLED;

        // Every field the sign request sends must be usable: a known fileDbId, a positive
        // targetId, a name, a hash and a size above zero, so for example a zero-byte file throws
        // here rather than reaching the server.
        if (null == fShareFile || fShareFile.fileDbId == -1 || fShareFile.targetId <= 0
                || null == fShareFile.fileName || fShareFile.fileName.length() <= 0
                || fShareFile.fileSize <= 0 || null == fShareFile.fileHash
                || fShareFile.fileHash.length() <= 0) {
            throw new FileTransactionNullPointerException(
                    getTag() + "getTopicUploadSign: TopicGetUploadSignLoader error");
        }

        markStart();
        final TopicGetUploadSignLoader signLoader = new TopicGetUploadSignLoader(fShareFile.fileDbId,
                fShareFile.targetId, fShareFile.fileName, fShareFile.fileSize, fShareFile.fileHash,
                BosConfig.getHost(), fShareFile.fileExtra);

        LogUtil.I(getTag(), "getTopicUploadSign: " + signLoader.toString());

        final TopicGetUploadSignProcessor signProcessor =
                new TopicGetUploadSignProcessor(signLoader);
        // The processor is registered before execute so that cancelAll can cancel this request
        // while it is running.
        fileShareSteps.add(signProcessor);
        final TopicGetUploadSignResponse signResponse = signProcessor.execute();
        // PAUSED or CANCELLED is returned only when the loader itself was cancelled; otherwise the
        // response is handled even if the state changed meanwhile.
        if (signLoader.cancelled) {
            if (isPaused()) return TRANSACTION_CODE.PAUSED;
            if (isCancelled()) return TRANSACTION_CODE.CANCELLED;
        }

        if (null != signResponse) {

            String msg = "";
            TRANSACTION_CODE code;
            switch (signResponse.resultCode) {
                case OK:
                    // 秒传
                    if (signResponse.fuCode != FSHARE_FU_CODE.FALSE) {
                        fShareFile.fileId = signResponse.fid;
                        msg = "initFShareFile: Get Topic Upload Sign Response. Fast upload "
                                + signResponse.resultCode.getCode();
                        LogUtil.I(getTag(), msg);

                        //保存成功上传的文件历史
                        if (TextUtils.isEmpty(fShareFile.fileId)
                                || null == FileListDBUtil.getInstance().getByFid(fShareFile.fileId)) {
                            FileDataBean fileBean = new FileDataBean();
                            fileBean.setGid(fShareFile.targetId);
                            fileBean.setFromImid(fShareFile.uploaderUid);
                            fileBean.setToImid(fShareFile.targetId);
                            fileBean.setFid(fShareFile.fileId);
                            fileBean.setStatus(1);
                            fileBean.setOpType(1);
                            fileBean.setPath(fShareFile.filePath);
                            fileBean.setName(fShareFile.fileName);
                            fileBean.setMd5(fShareFile.fileHash);
                            fileBean.setBmd5(fShareFile.fileExtra);
                            fileBean.setExtraInfo(fShareFile.extraInfo);
                            fileBean.setTargetType(fShareFile.targetType);
                            fileBean.setSize(fShareFile.fileSize);
                            FileListDBUtil.getInstance().saveItem(fileBean);
                        }

                        // The report is marked with a separate transfer option for the fast-upload
                        // path.
                        fShareFile.report.setTransOpt(2);

                        code = TRANSACTION_CODE.FAST_UPLOAD;
                    } else {
                        // A normal upload needs all three of fid, sign and url; if any is missing
                        // the step returns SERVER_ERROR even though the result code was OK.
                        if (null != signResponse.fid && signResponse.fid.length() > 0
                                && null != signResponse.sign && signResponse.sign.length() > 0
                                && null != signResponse.url && signResponse.url.length() > 0) {
                            fShareFile.sign = signResponse.sign;
                            fShareFile.fileId = signResponse.fid;
                            // The url in the response is appended to the BOS endpoint to form the
                            // full address that startUploadFile sends to.
                            fShareFile.url = BosConfig.getEndpoint() + signResponse.url;

                            // 通知传输中
                            notifyStarted(fShareFile.fileId);

                            msg = "getTopicUploadSign: Save sign.";
                            LogUtil.I(getTag(), msg);

                            // 保存到本地数据库
                            if (TextUtils.isEmpty(fShareFile.fileId)
                                    || null == FileListDBUtil.getInstance().getByFid(fShareFile.fileId)) {
                                FileDataBean fileBean = new FileDataBean();
                                fileBean.setGid(fShareFile.targetId);
                                fileBean.setFromImid(fShareFile.uploaderUid);
                                fileBean.setToImid(fShareFile.targetId);
                                fileBean.setFid(fShareFile.fileId);
                                fileBean.setStatus(1);
                                fileBean.setOpType(1);
                                fileBean.setPath(fShareFile.filePath);
                                fileBean.setName(fShareFile.fileName);
                                fileBean.setMd5(fShareFile.fileHash);
                                fileBean.setBmd5(fShareFile.fileExtra);
                                fileBean.setExtraInfo(fShareFile.extraInfo);
                                fileBean.setTargetType(fShareFile.targetType);
                                fileBean.setTime(System.currentTimeMillis());
                                fileBean.setSize(fShareFile.fileSize);
                                fileBean.setUploadUserName(AccountManager.getInstance().getAccount());
                                // The row is tied to this transaction by its hashCode, the same
                                // value doTransaction writes with updateTransactionId when a
                                // transfer with a known fileId is resumed.
                                fileBean.setTransactionId(hashCode());
                                FileListDBUtil.getInstance().saveItem(fileBean);

                                // The event is posted only together with a newly saved row, so
                                // each fid is announced once.
                                HiApplication.getInstance().postEvent(new FileAddTransferingEvent(fShareFile.fileId,
                                        fShareFile.uploadBaiduId, fShareFile.fileSize,
                                        1,
                                        System.currentTimeMillis(), 1,
                                        fileBean));
                            }

                            code = TRANSACTION_CODE.SUCCESS;

                        } else {
                            msg = "getTopicUploadSign: Get Topic Upload Sign Response. Server error. "
                                    + signResponse.resultCode.getCode();
                            LogUtil.I(getTag(), msg);
                            code = TRANSACTION_CODE.SERVER_ERROR;
                        }
                    }
                    break;
                case BDUSS_ERROR:
                    msg = "getTopicUploadSign: BDUSS_EXPIRE. " + signResponse.resultCode;
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.BDUSS_ERROR;
                    break;
                case NO_SPACE:
                    msg = "getTopicUploadSign: NO_SPACE. " + signResponse.resultCode;
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.NO_SPACE;
                    break;
                case SEND_TIMEOUT:
                    msg = "getTopicUploadSign: Get Topic Upload Sign Response. Timeout. "
                            + signResponse.resultCode.getCode();
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.TIMEOUT;
                    break;
                default:
                    msg = "getTopicUploadSign: Get Topic Upload Sign Response. Server error. "
                            + signResponse.resultCode.getCode();
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }
            // Every non-null response is reported, errors included, before its code is returned; a
            // null response is reported as ERROR and then throws.
            reportFileShareResult(2, signResponse.resultCode, msg, fShareFile.report,
                    signLoader, signProcessor);
            return code;

        } else {
            reportFileShareResult(2, FSHARE_RESP_CODE.ERROR, "get TopicGetUploadSignResponse error",
                    fShareFile.report, signLoader, signProcessor);
            throw new FileTransactionNullPointerException(
                    getTag() + " get TopicGetUploadSignResponse error");
        }
    }

    /**
     * 开始上传群文件
     */
    private TRANSACTION_CODE startUploadFile(final FShareFile fShareFile) {
        // 检查事务状态
        if (isPaused()) return TRANSACTION_CODE.PAUSED;
        if (isCancelled()) return TRANSACTION_CODE.CANCELLED;

        // This step needs the path, an existing file, and the url, size, fileExtra and sign that
        // prepareFile and getTopicUploadSign fill in, so calling it before them throws.
        if (null == fShareFile.filePath || fShareFile.filePath.length() <= 0) {
            throw new FileTransactionNullPointerException(
                    getTag() + "startUploadFile: BOSUploadLoader error");
        }

        File file = new File(fShareFile.filePath);
        if (!file.exists() || null == fShareFile.url || fShareFile.url.length() <= 0
                || fShareFile.fileSize <= 0 || null == fShareFile.fileExtra
                || fShareFile.fileExtra.length() <= 0
                || null == fShareFile.sign || fShareFile.sign.length() <= 0) {
            throw new FileTransactionNullPointerException(
                    getTag() + "startUploadFile: BOSUploadLoader error");
        }

        markStart();
        UploadLoader loader = new UploadLoader(file, fShareFile.url, fShareFile.fileSize,
                fShareFile.fileExtra, fShareFile.sign);

        LogUtil.I(getTag(), "startUploadFile: " + loader.toString());

        BosUploadTask uploadTask = new BosUploadTask(loader);
        // The listener starts at 0, so the first report above 0% is forwarded.
        uploadTask.setProgressListener(new UploadProgressListener(0));
        bosSteps.add(uploadTask);
        final EtagHeaderResponse response = uploadTask.execute();
        // Unlike the sign and success steps, the state is checked here whether or not the task was
        // cancelled, so a pause during the upload returns PAUSED even if the bytes were all sent.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        } else if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        if (null != response) {

            String msg = "";
            TRANSACTION_CODE code;
            switch (response.responseCode) {
                case SUCCESS:
                    // A SUCCESS without an etag is treated as SERVER_ERROR; only a non-empty etag
                    // is stored on the file.
                    if (null != response.etag && response.etag.length() > 0) {
                        fShareFile.etag = response.etag;
                        LogUtil.I(getTag(), "startUploadFile: save etag: " + response.etag);

                        msg = "startUploadFile: get response success. "
                                + response.responseCode;
                        LogUtil.I(getTag(), msg);
                        code = TRANSACTION_CODE.SUCCESS;
                    } else {
                        msg = "startUploadFile: get response server error. "
                                + response.responseCode;
                        LogUtil.I(getTag(), msg);
                        code = TRANSACTION_CODE.SERVER_ERROR;
                    }
                    break;
                case SEND_TIMEOUT:
                    msg = "startUploadFile: get response timeout. "
                            + response.responseCode;
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.TIMEOUT;
                    break;
                default:
                    msg = "startUploadFile: get response server error. "
                            + response.responseCode;
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }
            reportBosResultWithType(false, response.responseCode, msg, fShareFile.report,
                    loader, uploadTask);
            return code;
        } else {
            // A null response is reported as ERROR before the exception, matching the sign step.
            reportBosResultWithType(false, BOS_RESP_CODE.ERROR, "startUploadFile: " +
                    "BOSUploadResponse error", fShareFile.report, loader, uploadTask);
            throw new FileTransactionNullPointerException(
                    getTag() + "startUploadFile: BOSUploadResponse error");
        }
    }


    /**
     * 设置群文件上传成功
     */
    private TRANSACTION_CODE setTopicUploadSuccess(final FShareFile fShareFile) {
        // 检查事务状态
        if (isPaused()) return TRANSACTION_CODE.PAUSED;
        if (isCancelled()) return TRANSACTION_CODE.CANCELLED;

        // Only targetId and the fileId from the sign step are needed to confirm the upload.
        if (fShareFile.targetId <= 0 || null == fShareFile.fileId
                || fShareFile.fileId.length() <= 0) {
            throw new FileTransactionNullPointerException(
                    getTag() + "setTopicUploadSuccess: TopicSetUploadSuccessLoader error");
        }

        markStart();
        final TopicSetUploadSuccessLoader successLoader = new TopicSetUploadSuccessLoader(
                fShareFile.fileDbId, fShareFile.targetId, fShareFile.fileId);

        LogUtil.I(getTag(), "setTopicUploadSuccess: " + successLoader.toString());

        final TopicSetUploadSuccessProcessor uploadSuccessProcessor = new TopicSetUploadSuccessProcessor(successLoader);
        fileShareSteps.add(uploadSuccessProcessor);
        final TopicSetUploadSuccessResponse successResponse = uploadSuccessProcessor.execute();
        // As in the sign step, the state is checked only when the loader was cancelled.
        if (successLoader.cancelled) {
            if (isPaused()) return TRANSACTION_CODE.PAUSED;
            if (isCancelled()) return TRANSACTION_CODE.CANCELLED;
        }

        if (null != successResponse) {

            String msg = "";
            TRANSACTION_CODE code;
            switch (successResponse.resultCode) {
                case OK:
                    msg = "setTopicUploadSuccess:  success. " + successResponse.resultCode;
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.SUCCESS;
                    break;
                case BDUSS_ERROR:
                    msg = "setTopicUploadSuccess: BDUSS_EXPIRE. " + successResponse.resultCode;
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.BDUSS_ERROR;
                    break;
                case SEND_TIMEOUT:
                    msg = "setTopicUploadSuccess:  timeout. " + successResponse.resultCode;
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.TIMEOUT;
                    break;
                default:
                    msg = "setTopicUploadSuccess:  server error. " + successResponse.resultCode;
                    LogUtil.I(getTag(), msg);
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }
            reportFileShareResult(7, successResponse.resultCode, msg, fShareFile.report,
                    successLoader, uploadSuccessProcessor);
            return code;

        } else {
            reportFileShareResult(7, FSHARE_RESP_CODE.ERROR, "get topicSetUploadSuccessResponse error",
                    fShareFile.report, successLoader, uploadSuccessProcessor);
            throw new FileTransactionNullPointerException(
                    getTag() + "setTopicUploadSuccess: topicSetUploadSuccessResponse error");
        }
    }


    /**
     * Cancels each registered sign, success and BOS step, but only when the transaction is already
     * paused or cancelled; with neither state set, nothing is cancelled, so the state must be set
     * before this is called.
     */
    @Override
    public void cancelAll() {

        if (isPaused()) {
            if (null != fileShareSteps && fileShareSteps.size() > 0) {
                for (BaseProcessor step : fileShareSteps) {
                    step.cancel();
                }
            }
            if (null != bosSteps && bosSteps.size() > 0) {
                for (BosCancelable step : bosSteps) {
                    step.cancel();
                }
            }
        }

        if (isCancelled()) {
            if (null != fileShareSteps && fileShareSteps.size() > 0) {
                for (BaseProcessor step : fileShareSteps) {
                    step.cancel();
                }
            }
            if (null != bosSteps && bosSteps.size() > 0) {
                for (BosCancelable step : bosSteps) {
                    step.cancel();
                }
            }
        }
    }

    /**
     * Runs the steps in order and stops at the first code other than SUCCESS, returning it: a
     * FAST_UPLOAD from the sign step, for example, is returned as is, and SUCCESS comes back only
     * when all three steps succeed. Exceptions thrown by a step reach the caller.
     */
    @Override
    public TRANSACTION_CODE doTransaction() {
        if (!TextUtils.isEmpty(shareFile.fileId)) {
            // For a transfer with a known fileId, the stored row is pointed at this transaction
            // before any work starts.
            FileListDBUtil.getInstance().updateTransactionId(shareFile.fileId, hashCode());
        }
        // prepareFile runs again on every call, so hash and size always describe the file as it is
        // now.
        FShareFile fShareFile = prepareFile(shareFile.filePath, shareFile.targetId, shareFile.targetType);
        File file = new File(fShareFile.filePath);
        if (!file.exists()) {
            return TRANSACTION_CODE.NOT_EXISTED;
        }
        // The report base is filled only for an existing file, after the NOT_EXISTED return.
        fillReportBase(false, fShareFile);

        TRANSACTION_CODE code = getTopicUploadSign(fShareFile);
        if (code == TRANSACTION_CODE.SUCCESS) {
            code = startUploadFile(fShareFile);
            if (code == TRANSACTION_CODE.SUCCESS) {
                code = setTopicUploadSuccess(fShareFile);
                if (code == TRANSACTION_CODE.SUCCESS) {
                    return TRANSACTION_CODE.SUCCESS;
                }
            }
        }
        return code;
    }

    @Override
    public String getTag() {
        return "TopicUploadFileTransaction";
    }

    /**
     * Forwards BOS progress as a strictly rising whole percentage kept in percent; repeated or
     * lower values are dropped so listeners see each percent at most once.
     */
    private class UploadProgressListener implements ProgressListener {
        private int percent;

        UploadProgressListener(int current) {
            this.percent = current;
        }

        @Override
        public void onProgress(long current, long total) {
            // Reports whose current exceeds total are ignored.
            if (total < current)
                return;
            // Multiplying by 100L before dividing keeps precision: 512 of 2048 bytes gives 51200 /
            // 2048 = 25, and a later call with 520 bytes gives 25 again and is dropped.
            int val = (int) (100L * current / total);

            if (val <= percent)
                return;

            percent = val;

            LogUtil.I(TopicUploadFileTransaction.this.getTag(), "Upload Progress: " + percent);

            // Each non-null listener gets the same new percentage.
            if (null != TopicUploadFileTransaction.this.getListeners()) {
                for (FShareProgressListener listener : TopicUploadFileTransaction.this.getListeners()) {
                    if (null != listener) {
                        listener.onProgress(percent);
                    }
                }
            }
        }
    }
}
