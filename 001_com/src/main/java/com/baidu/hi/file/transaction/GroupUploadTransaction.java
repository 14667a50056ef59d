/*
 * Uploads a local file to a group in three remote steps, run in order by doTransaction: get an
 * upload sign, send the bytes to BOS, then tell the group service the upload finished. Every step
 * reads and writes one shared FShareFile, so each depends on fields the one before it set. The
 * sign step stores sign, fileId and url for the BOS step, and the BOS step's success lets the last
 * step run. Each step records its processor or task in fileShareSteps or bosSteps so cancelAll can
 * reach it, and rechecks the paused and cancelled flags around its network call.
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
import com.baidu.hi.file.fileshare.loader.GroupGetUploadSignLoader;
import com.baidu.hi.file.fileshare.loader.GroupSetUploadSuccessLoader;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.fileshare.processor.GroupGetUploadSignProcessor;
import com.baidu.hi.file.fileshare.processor.GroupSetUploadSuccessProcessor;
import com.baidu.hi.file.fileshare.response.GroupGetUploadSignResponse;
import com.baidu.hi.file.fileshare.response.GroupSetUploadSuccessResponse;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;

/**
 * Bad or missing inputs to a step come out as FileTransactionNullPointerException, not as a
 * TRANSACTION_CODE. Only remote outcomes and pause or cancel become codes.
 */
public class GroupUploadTransaction extends FileTransaction {

    /**
     * The caller's FShareFile. prepareFShareFile and every step write into this same object, not a
     * copy, so its fields carry state from step to step and stay visible to whoever passed it in.
     */
    private final FShareFile file;

    /**
     * Package-private, so instances are created only from within com.baidu.hi.file.transaction.
     */
    GroupUploadTransaction(final FShareFile file, boolean isCanceled) {
        this.file = file;
    }

    /**
     * 通知群组：id为fid的文件已上传完成。
     */
    private TRANSACTION_CODE setGroupUploadSuccess(FShareFile fShareFile) {
        // Pause is checked before cancel, so a transaction flagged both returns PAUSED. Either
        // flag skips the network call entirely.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        } else if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // Needs a positive group id and the fid stored by getGroupUploadSign. Without them no
        // request is built and the else branch throws instead of returning a code.
        if (fShareFile.targetId > 0 && fShareFile.fileId != null && fShareFile.fileId.length() > 0) {
            markStart();

            GroupSetUploadSuccessLoader loader = new GroupSetUploadSuccessLoader(
                    fShareFile.fileDbId, fShareFile.targetId, fShareFile.fileId);
            LogUtil.I(getTag(), "setGroupUploadSuccess: " + loader.toString());
            GroupSetUploadSuccessProcessor processor = new GroupSetUploadSuccessProcessor(loader);
            // Recorded before execute so cancelAll can cancel the request while it is still
            // running.
            fileShareSteps.add(processor);
            GroupSetUploadSuccessResponse groupSetUploadSuccessResponse = processor.execute();
            // Only a cancelled loader is mapped to PAUSED or CANCELLED. If the loader is flagged
            // but neither state is set, the response is handled normally below.
            if (loader.cancelled) {
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                } else if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
            }
            TRANSACTION_CODE transaction_code;
            if (groupSetUploadSuccessResponse != null) {
                String msg;
                // OK, SEND_TIMEOUT and BDUSS_ERROR map to their own codes; every other result code
                // becomes SERVER_ERROR.
                switch (groupSetUploadSuccessResponse.resultCode) {
                    case OK:
                        msg = "setGroupUploadSuccess:  success. " + groupSetUploadSuccessResponse.resultCode;
                        LogUtil.I(getTag(), msg);
                        transaction_code = TRANSACTION_CODE.SUCCESS;
                        break;
                    case SEND_TIMEOUT:
                        msg = "setGroupUploadSuccess:  timeout. " + groupSetUploadSuccessResponse.resultCode;
                        LogUtil.I(getTag(), msg);
                        transaction_code = TRANSACTION_CODE.TIMEOUT;
                        break;
                    case BDUSS_ERROR:
                        msg = "setGroupUploadSuccess: BDUSS_EXPIRE. " + groupSetUploadSuccessResponse.resultCode.getCode();
                        LogUtil.I(getTag(), msg);
                        transaction_code = TRANSACTION_CODE.BDUSS_ERROR;
                        break;
                    default:
                        msg = "setGroupUploadSuccess:  server error. " + groupSetUploadSuccessResponse.resultCode;
                        LogUtil.I(getTag(), msg);
                        transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                        break;
                }

                // Every response, success or failure, is reported with step code 7 and the same
                // message that was logged.
                reportFileShareResult(7, groupSetUploadSuccessResponse.resultCode, msg,
                        fShareFile.report, loader, processor);
                return transaction_code;
            } else {
                // A null response is reported as ERROR and then thrown, so no TRANSACTION_CODE is
                // returned for it.
                reportFileShareResult(7, FSHARE_RESP_CODE.ERROR,
                        "setGroupUploadSuccess: groupSetUploadSuccessResponse error",
                        fShareFile.report, loader, processor);
                throw new FileTransactionNullPointerException(getTag() + "setGroupUploadSuccess: groupSetUploadSuccessResponse error");
            }
        } else {
            throw new FileTransactionNullPointerException(getTag() + "setGroupUploadSuccess: GroupSetUploadSuccessLoader error");
        }
    }

    /**
     * 填充待上传文件的基本信息和摘要
     */
    private FShareFile prepareFShareFile(final String filePath, long gid, int scope) {
        // No new object is made. The fields below overwrite the transaction's own file, including
        // the targetId and targetType that doTransaction just read from it.
        final FShareFile fshareFile = file;
        fshareFile.targetId = gid;
        fshareFile.targetType = scope;
        // Uploader identity is taken from the signed-in account at preparation time, not from the
        // caller.
        fshareFile.uploaderUid = AccountManager.getInstance().getUid();
        fshareFile.uploadBaiduId = AccountManager.getInstance().getAccount();
        fshareFile.fileName = FileUtil3.getFileName(filePath);
        fshareFile.filePath = filePath;
        // File type is chosen from the path's extension alone, not from the file's contents.
        fshareFile.fileType = FileTypeHelper.getFileType(FileUtil3.getFileExtension(filePath));
        fshareFile.loadType = FILE_LOAD_TYPE.UPLOAD;
        fshareFile.fileId = file.fileId;

        File f = new File(filePath);
        // Digest and size are computed only when the file exists. A null digest result leaves an
        // empty hash and bmd5 and a size of 0, which later makes getGroupUploadSign throw because
        // it requires a positive size and a non-empty hash and extra.
        if (f.exists()) {
            FileDigestUtil.FileDigestInfo fileInfo = FileDigestUtil.computeFileInfo(filePath);
            fshareFile.fileHash = fileInfo != null ? fileInfo.md5 : "";
            fshareFile.fileExtra = fileInfo != null ? fileInfo.bmd5 : "";
            fshareFile.fileSize = fileInfo != null ? fileInfo.size : 0L;
            fshareFile.fileStatus = FILE_STATUS.PROCESSING;
        } else {
            // A missing file keeps whatever hash and size the object already held. doTransaction
            // checks existence again and returns NOT_EXISTED before any step uses them.
            fshareFile.fileStatus = FILE_STATUS.FAILED;
        }
        LogUtil.I(getTag(), "Prepare FShare file: " + fshareFile.toString());
        return fshareFile;
    }

    /**
     * 上传文件至百度对象存储
     */
    private TRANSACTION_CODE uploadToBos(FShareFile fShareFile) {
        // Checked first so a paused or cancelled transaction opens no upload.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        } else if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // Every field checked here comes from an earlier step: url and sign from
        // getGroupUploadSign, fileSize and fileExtra from prepareFShareFile. Any gap throws rather
        // than returning a code.
        if (fShareFile.filePath != null && fShareFile.filePath.length() > 0) {
            File sourceFile = new File(fShareFile.filePath);
            if (sourceFile.exists() &&
                    fShareFile.url != null && fShareFile.url.length() > 0 &&
                    fShareFile.fileSize > 0 &&
                    fShareFile.fileExtra != null && fShareFile.fileExtra.length() > 0 &&
                    fShareFile.sign != null && fShareFile.sign.length() > 0) {
                markStart();

                UploadLoader loader = new UploadLoader(sourceFile,
                        fShareFile.url,
                        fShareFile.fileSize,
                        fShareFile.fileExtra,
                        fShareFile.sign);
                LogUtil.I(getTag(), "startUploadFile: " + loader.toString());
                BosUploadTask task = new BosUploadTask(loader);
                // Added before execute so cancelAll can interrupt the running upload.
                bosSteps.add(task);
                // Starts from 0 percent, so listeners hear only rises above zero.
                task.setProgressListener(new UploadProgressListener(0));

                EtagHeaderResponse bosUploadResponse = task.execute();
                // An upload interrupted by cancelAll maps to PAUSED or CANCELLED rather than to
                // the error its response would carry.
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                } else if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
                TRANSACTION_CODE transaction_code;
                if (bosUploadResponse != null) {
                    String msg;
                    switch (bosUploadResponse.responseCode) {
                        case SUCCESS:
                            // SUCCESS without an etag counts as SERVER_ERROR. A present etag is
                            // stored on the shared file.
                            if (bosUploadResponse.etag != null && bosUploadResponse.etag.length() > 0) {
                                fShareFile.etag = bosUploadResponse.etag;
                                LogUtil.I(getTag(), "startUploadFile: etag " + bosUploadResponse.etag);
                                msg = "startUploadFile: get response success. " + bosUploadResponse.responseCode;
                                LogUtil.I(getTag(), msg);
                                transaction_code = TRANSACTION_CODE.SUCCESS;
                            } else {
                                msg = "startUploadFile: get response server error. " + bosUploadResponse.responseCode;
                                LogUtil.I(getTag(), msg);
                                transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                            }
                            break;
                        case SEND_TIMEOUT:
                            msg = "startUploadFile: get response timeout. " + bosUploadResponse.responseCode;
                            LogUtil.I(getTag(), msg);
                            transaction_code = TRANSACTION_CODE.TIMEOUT;
                            break;
                        default:
                            msg = "startUploadFile: get response server error. " + bosUploadResponse.responseCode;
                            LogUtil.I(getTag(), msg);
                            transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                            break;
                    }
                    // The BOS response code and the logged message are reported whatever the
                    // outcome, before returning.
                    reportBosResultWithType(false, bosUploadResponse.responseCode, msg, fShareFile.report, loader, task);
                    return transaction_code;
                } else {
                    reportBosResultWithType(false, BOS_RESP_CODE.ERROR,
                            "startUploadFile: BOSUploadResponse error",
                            fShareFile.report, loader, task);
                    throw new FileTransactionNullPointerException(getTag() + "startUploadFile: BOSUploadResponse error");
                }
            } else {
                throw new FileTransactionNullPointerException(getTag() + "startUploadFile: BOSUploadLoader error");
            }
        } else {
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: BOSUploadLoader error");
        }
    }

    /**
     * 获取群组上传签名
     * 如果成功，则返回sign
     * 如果服务器上该文件存在，则返回fid
     */
    private TRANSACTION_CODE getGroupUploadSign(FShareFile fShareFile) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        } else if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        // Each input must already be set: fileDbId must not be -1, and name, size, hash and bmd5
        // must be present. A file whose digest failed fails here with
        // FileTransactionNullPointerException.
        if (fShareFile != null &&
                fShareFile.fileDbId != -1 &&
                fShareFile.targetId > 0 &&
                fShareFile.fileName != null &&
                fShareFile.fileName.length() > 0 &&
                fShareFile.fileSize > 0 &&
                fShareFile.fileHash != null &&
                fShareFile.fileHash.length() > 0 &&
                fShareFile.fileExtra != null &&
                fShareFile.fileExtra.length() > 0) {
            markStart();
            // 获取群组上传签名
            GroupGetUploadSignLoader loader = new GroupGetUploadSignLoader(
                    fShareFile.fileDbId,
                    fShareFile.targetId,
                    fShareFile.fileName,
                    fShareFile.fileSize,
                    fShareFile.fileHash,
                    BosConfig.getHost(),
                    fShareFile.fileExtra);
            LogUtil.I(getTag(), "getGroupUploadSign: " + loader.toString());
            GroupGetUploadSignProcessor processor = new GroupGetUploadSignProcessor(loader);
            // Registered before execute so cancelAll can cancel it mid-request.
            fileShareSteps.add(processor);
            GroupGetUploadSignResponse groupGetUploadSignResponse = processor.execute();
            if (loader.cancelled) {
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                } else if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
            }
            TRANSACTION_CODE transaction_code;
            if (groupGetUploadSignResponse != null) {
                String msg;
                switch (groupGetUploadSignResponse.resultCode) {
                    case OK:
                        // fuCode FALSE means the bytes must be uploaded. Any other fuCode takes
                        // the fast-upload branch, where only the returned fid is kept.
                        if (groupGetUploadSignResponse.fuCode == FSHARE_FU_CODE.FALSE) {
                            // Sign, fid and url must all be non-empty. A partial reply becomes
                            // SERVER_ERROR and nothing is stored.
                            if (groupGetUploadSignResponse.sign != null
                                    && groupGetUploadSignResponse.sign.length() > 0
                                    && groupGetUploadSignResponse.fid != null
                                    && groupGetUploadSignResponse.fid.length() > 0
                                    && groupGetUploadSignResponse.url != null
                                    && groupGetUploadSignResponse.url.length() > 0) {
                                fShareFile.sign = groupGetUploadSignResponse.sign;
                                fShareFile.fileId = groupGetUploadSignResponse.fid;
                                // The reply's url is appended to BosConfig.getEndpoint() to form
                                // the address uploadToBos sends to.
                                fShareFile.url = BosConfig.getEndpoint() + groupGetUploadSignResponse.url;
                                // 上传开始
                                notifyStarted(fShareFile.fileId);

                                msg = "getGroupUploadSign: Save sign: sign="
                                        + fShareFile.sign;
                                LogUtil.I(getTag(), msg);
                                if (!TextUtils.isEmpty(fShareFile.fileId)) {
                                    // A record is created only when none exists for this fid, so a
                                    // retry that already saved one does not add another. The new
                                    // record carries this transaction's hashCode, the same value
                                    // doTransaction writes with updateTransactionId.
                                    FileDataBean fileDataBean = FileListDBUtil.getInstance().getByFid(fShareFile.fileId);
                                    if (fileDataBean == null) {
                                        fileDataBean = new FileDataBean();
                                        fileDataBean.setGid(fShareFile.targetId);
                                        fileDataBean.setFromImid(fShareFile.uploaderUid);
                                        fileDataBean.setToImid(fShareFile.targetId);
                                        fileDataBean.setFid(fShareFile.fileId);
                                        fileDataBean.setStatus(1);
                                        fileDataBean.setOpType(1);
                                        fileDataBean.setPath(fShareFile.filePath);
                                        fileDataBean.setName(fShareFile.fileName);
                                        fileDataBean.setMd5(fShareFile.fileHash);
                                        fileDataBean.setBmd5(fShareFile.fileExtra);
                                        fileDataBean.setExtraInfo(fShareFile.extraInfo);
                                        fileDataBean.setTargetType(fShareFile.targetType);
                                        fileDataBean.setTime(System.currentTimeMillis());
                                        fileDataBean.setSize(fShareFile.fileSize);
                                        fileDataBean.setUploadUserName(AccountManager.getInstance().getUserName());
                                        fileDataBean.setTransactionId(hashCode());
                                        FileListDBUtil.getInstance().saveItem(fileDataBean);

                                        // The event is posted only together with a newly saved
                                        // record.
                                        HiApplication.getInstance().postEvent(new FileAddTransferingEvent(fShareFile.fileId, fShareFile.uploadBaiduId,
                                                fShareFile.fileSize, 1, System.currentTimeMillis(),
                                                1, fileDataBean));
                                    }
                                }
                                transaction_code = TRANSACTION_CODE.SUCCESS;
                            } else {
                                msg = "getGroupUploadSign: Get Group Upload Sign Response. Server error. " + groupGetUploadSignResponse.resultCode.getCode();
                                LogUtil.I(getTag(), msg);
                                transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                            }
                        } else {
                            // The fid is stored even if the reply left it empty.
                            fShareFile.fileId = groupGetUploadSignResponse.fid;
                            msg = "initFShareFile: Get Group Upload Sign Response. Fast upload " + groupGetUploadSignResponse.resultCode.getCode();
                            LogUtil.I(getTag(), msg);
                            // A record is saved when the fid is empty or has no record yet. Unlike
                            // the normal path, it sets no time, transaction id or uploader name,
                            // and no FileAddTransferingEvent is posted.
                            if (TextUtils.isEmpty(fShareFile.fileId)
                                    || FileListDBUtil.getInstance().getByFid(fShareFile.fileId) == null) {
                                FileDataBean fileDataBean = new FileDataBean();
                                fileDataBean.setGid(fShareFile.targetId);
                                fileDataBean.setFromImid(fShareFile.uploaderUid);
                                fileDataBean.setToImid(fShareFile.targetId);
                                fileDataBean.setFid(fShareFile.fileId);
                                fileDataBean.setStatus(1);
                                fileDataBean.setOpType(1);
                                fileDataBean.setPath(fShareFile.filePath);
                                fileDataBean.setName(fShareFile.fileName);
                                fileDataBean.setMd5(fShareFile.fileHash);
                                fileDataBean.setBmd5(fShareFile.fileExtra);
                                fileDataBean.setExtraInfo(fShareFile.extraInfo);
                                fileDataBean.setTargetType(fShareFile.targetType);
                                fileDataBean.setSize(fShareFile.fileSize);
                                FileListDBUtil.getInstance().saveItem(fileDataBean);
                            }
                            // Sets transOpt 2 on the report for this path. FAST_UPLOAD is not
                            // SUCCESS, so doTransaction then stops without running uploadToBos or
                            // setGroupUploadSuccess.
                            fShareFile.report.setTransOpt(2);
                            transaction_code = TRANSACTION_CODE.FAST_UPLOAD;
                        }
                        break;
                    case SEND_TIMEOUT:
                        msg = "getGroupUploadSign: Get Group Upload Sign Response. Timeout. " + groupGetUploadSignResponse.resultCode.getCode();
                        LogUtil.I(getTag(), msg);
                        transaction_code = TRANSACTION_CODE.TIMEOUT;
                        break;
                    case BDUSS_ERROR:
                        msg = "getGroupUploadSign: BDUSS_EXPIRE. " + groupGetUploadSignResponse.resultCode.getCode();
                        LogUtil.I(getTag(), msg);
                        transaction_code = TRANSACTION_CODE.BDUSS_ERROR;
                        break;
                    // Only this step maps NO_SPACE to its own code; setGroupUploadSuccess folds it
                    // into SERVER_ERROR.
                    case NO_SPACE:
                        msg = "getGroupUploadSign: NO_SPACE. " + groupGetUploadSignResponse.resultCode.getCode();
                        LogUtil.I(getTag(), msg);
                        transaction_code = TRANSACTION_CODE.NO_SPACE;
                        break;
                    default:
                        msg = "getGroupUploadSign: Get Group Upload Sign Response. Server error. " + groupGetUploadSignResponse.resultCode.getCode();
                        LogUtil.I(getTag(), msg);
                        transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                        break;
                }
                // Every response is reported with step code 2 and the logged message.
                reportFileShareResult(2, groupGetUploadSignResponse.resultCode, msg,
                        fShareFile.report, loader, processor);
                return transaction_code;
            } else {
                reportFileShareResult(2, FSHARE_RESP_CODE.ERROR,
                        "get GroupGetUploadSignResponse error",
                        fShareFile.report, loader, processor);
                throw new FileTransactionNullPointerException(getTag() + " get GroupGetUploadSignResponse error");
            }
        } else {
            throw new FileTransactionNullPointerException(getTag() + "getGroupUploadSign: GroupGetUploadSignLoader error");
        }
    }

    @Override
    public void cancelAll() {
        // Steps are cancelled only if the transaction is already flagged paused or cancelled; in
        // any other state this does nothing. Every recorded step is cancelled, including ones that
        // have already finished.
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor step : fileShareSteps) {
                    step.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable step : bosSteps) {
                    step.cancel();
                }
            }
        }
        // Checked separately from the pause branch, so a transaction both paused and cancelled
        // cancels each step twice.
        if (isCancelled()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor step : fileShareSteps) {
                    step.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable step : bosSteps) {
                    step.cancel();
                }
            }
        }
    }

    @Override
    public TRANSACTION_CODE doTransaction() {
        // Ties an existing record for this fid to this transaction's hashCode. A new upload has no
        // fid yet and gets its record, with the same hashCode, in getGroupUploadSign.
        if (!TextUtils.isEmpty(file.fileId)) {
            // 更新该文件对应的任务标识
            FileListDBUtil.getInstance().updateTransactionId(file.fileId, hashCode());
        }
        TRANSACTION_CODE transaction_code;
        // Passes the file's own path and target back in, so preparation refreshes account, name,
        // type and digest without changing where it uploads.
        FShareFile fShareFile = prepareFShareFile(file.filePath, file.targetId, file.targetType);
        // Existence is checked on the prepared path before any report or network work.
        if (!new File(fShareFile.filePath).exists()) {
            transaction_code = TRANSACTION_CODE.NOT_EXISTED;
        } else {
            fillReportBase(false, fShareFile);
            // 获取群组上传签名，如果失败，则返回，后续不再执行
            transaction_code = getGroupUploadSign(fShareFile);
            // Each step runs only if the one before returned SUCCESS. Any other code, including
            // FAST_UPLOAD from the sign step, is returned as is, and exceptions from a step
            // propagate out of doTransaction.
            if (transaction_code == TRANSACTION_CODE.SUCCESS) {
                transaction_code = uploadToBos(fShareFile);
                if (transaction_code == TRANSACTION_CODE.SUCCESS) {
                    transaction_code = setGroupUploadSuccess(fShareFile);
                    if (transaction_code == TRANSACTION_CODE.SUCCESS) {
                        transaction_code = TRANSACTION_CODE.SUCCESS;
                    }
                }
            }
        }
        return transaction_code;
    }

    @Override
    public String getTag(){
        // Fixed tag used in every log line and exception message of this class.
        return "GroupUploadFileTransaction";
    }

    /**
     * Turns BOS byte counts into whole percentages for the listeners, forwarding only when the
     * value rises.
     */
    private class UploadProgressListener implements ProgressListener {
        private int percent;
        UploadProgressListener(int percent) {
            this.percent = percent;
        }

        @Override
        public void onProgress(long sent, long total) {
            // Calls where sent exceeds total are ignored.
            if (total >= sent) {
                // For example, 512 sent of 2048 gives 51200 / 2048 = 25. Integer division
                // truncates, so 2047 of 2048 reports 99.
                int newPercent = (int) (sent * 100 / total);
                // Strictly greater, so repeated or lower values are dropped and each percentage
                // goes out at most once.
                if (newPercent > percent) {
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
}
