/*
 * Runs one upload of a local file to a user target with no folder, as a chain of remote calls that
 * all read and update one shared FShareFile. doTransaction prepares that object from the file on
 * disk, asks the file-share service for an upload sign, then either puts the bytes to BOS and
 * tells the service the upload is done, or skips both when the service reports a fast upload, and
 * in both cases ends by setting the share. Each step checks the pause and cancel flags before it
 * starts. Each registers its processor or task in fileShareSteps or bosSteps, so cancelAll can
 * abort whatever is in flight. Missing inputs or null responses raise
 * FileTransactionNullPointerException rather than returning a code.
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
import com.baidu.hi.file.bos.util.FileDigestUtil.FileDigestInfo;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.UserGetUploadOneShotLoader;
import com.baidu.hi.file.fileshare.loader.UserSetNotifyUploadLoader;
import com.baidu.hi.file.fileshare.loader.UserSetShareLoader;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.fileshare.processor.UserGetUploadOneShotProcessor;
import com.baidu.hi.file.fileshare.processor.UserSetNotifyUploadProcessor;
import com.baidu.hi.file.fileshare.processor.UserSetShareProcessor;
import com.baidu.hi.file.fileshare.response.GenericResponse;
import com.baidu.hi.file.fileshare.response.UserGetUploadOneShotResponse;
import com.baidu.hi.file.fileshare.response.UserSetNotifyUploadResponse;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;

/**
 * 无目录用户上传文件操作封装
 *
 */
public class UserUploadOneShotFileTransaction extends FileTransaction {

    /**
     * The object handed in by the caller; prepareFShareFile fills it in place, and every later
     * step reads and writes this same instance.
     */
    private FShareFile shareFile;

    /**
     * UserUploadOneShotFileTransaction含参构造函数
     * @param file file
     * @param isImage isImage
     */
    public UserUploadOneShotFileTransaction(FShareFile file, boolean isImage){
        // Only the file is kept; the isImage argument is not stored.
        this.shareFile = file;
    }

    @Override
    public String getTag() {
        return "UserUploadOneShotFileTransaction";
    }

    /**
     * Turns raw byte counts from the BOS upload into whole-percent callbacks for this
     * transaction's listeners, so each listener sees at most one call per percent gained.
     */
    private class ProgressReporter implements ProgressListener {

        /**
         * Highest percent already reported; it starts at the value passed in, which uploadToBos
         * sets to 0.
         */
        private int percent;

        ProgressReporter(int percent) {
            this.percent = percent;
        }

        @Override
        public void onProgress(long value, long total) {
            // A value larger than the total is ignored, so a reported percent never goes above
            // 100.
            if (total < value) {
                return;
            }
            // Integer division truncates, so 5,119 of 10,240 bytes gives 49 and 5,120 gives 50; 50
            // is sent only if the last reported value was below it.
            int percent = (int) (100 * value / total);
            // 1% 进度增长，通知监听器更新
            if (percent > this.percent) {
                this.percent = percent;
                if (getListeners() != null) {
                    for (FShareProgressListener listener : getListeners()) {
                        if (listener != null) {
                            listener.onProgress(this.percent);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置用户分享文件的任务
     * @param fShareFile fShareFile
     * @return TRANSACTION_CODE
     */
    private TRANSACTION_CODE shareUploadedFile(FShareFile fShareFile) {
        // Last step of doTransaction, reached after a normal upload or a fast upload. A null file,
        // a negative database id or a FAILED status returns ERROR with no request sent and nothing
        // reported.
        if (fShareFile == null || fShareFile.fileDbId < 0 || fShareFile.fileStatus == FILE_STATUS.FAILED) {
            return TRANSACTION_CODE.ERROR;
        }
        // UserSetShareLoader 按道理不应该为空
        if (TextUtils.isEmpty(fShareFile.fileId) || fShareFile.targetId <= 0 || TextUtils.isEmpty(fShareFile.fileName) || fShareFile.fileSize <= 0) {
            // Missing fid, target, name or size is treated as a broken chain and thrown, not
            // returned as a code; doTransaction does not catch it.
            throw new FileTransactionNullPointerException("UserUploadOneShotFileTransaction init UserSetShareResponse error");
        }
        UserSetShareLoader loader = new UserSetShareLoader(fShareFile);
        UserSetShareProcessor processor = new UserSetShareProcessor(loader);
        GenericResponse response = processor.execute();
        // A null response is first reported with step code 11 and an ERROR code, then thrown.
        if (response == null) {
            reportFileShareResult(11, FSHARE_RESP_CODE.ERROR, "get UserSetShareResponse error",
                    fShareFile.report, loader, processor);
            throw new FileTransactionNullPointerException("UserUploadOneShotFileTransaction get UserSetShareResponse error");
        }

        LogUtil.I(getTag(), "file share: " + response.toString());

        TRANSACTION_CODE transaction_code;
        String message = null;
        // Timeout and expired login get their own codes, and every other server result becomes
        // SERVER_ERROR.
        switch (response.resultCode) {
            case OK:
                // On success the fid returned by the share call replaces the one taken from the
                // sign step.
                fShareFile.fileId = response.fid;
                transaction_code = TRANSACTION_CODE.SUCCESS;
                message = "shareFile: success. " + response.resultCode.getCode();
                LogUtil.I(getTag(), message);
                break;
            case SEND_TIMEOUT:
                transaction_code = TRANSACTION_CODE.TIMEOUT;
                message = "shareFile: Timeout. " + response.resultCode.getCode();
                LogUtil.E(getTag(), message);
                break;
            case BDUSS_EXPIRE:
                transaction_code = TRANSACTION_CODE.BDUSS_ERROR;
                message = "shareFile: BDUSS_EXPIRE. " + response.resultCode.getCode();
                LogUtil.E(getTag(), message);
                break;
            default:
                transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                message = "shareFile: Server error. " + response.resultCode.getCode();
                LogUtil.E(getTag(), message);
                break;
        }
        // Every non-null response is reported, success or not, with the same step code 11 used for
        // the null case.
        reportFileShareResult(11, response.resultCode, message, fShareFile.report, loader, processor);

        return transaction_code;
    }

    /**
     * 检查和获取文件上传的签名
     *
     * @param fShareFile fShareFile
     * @return TRANSACTION_CODE TRANSACTION_CODE
     */
    private TRANSACTION_CODE requestUploadSign(FShareFile fShareFile) {
        // Paused is checked before cancelled, so a transaction with both flags set returns PAUSED.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        // UserGetUploadOneShotLoader 按道理不应该为空
        if (fShareFile == null || fShareFile.fileDbId == -1 || fShareFile.fileName == null || fShareFile.fileName.length() <= 0 ||
                fShareFile.fileSize <= 0 || fShareFile.fileHash == null || fShareFile.fileHash.length() <= 0 || 
                fShareFile.fileExtra == null || fShareFile.fileExtra.length() <= 0) {
            // Name, size, MD5 and the bmd5 value in fileExtra all come from prepareFShareFile. If
            // the digest could not be computed they are empty or zero, and the call ends here.
            throw new FileTransactionNullPointerException(getTag() + "getFShareUploadSign: UserGetUploadOneShotLoader error");
        }

        // Called just before the request, as in the other two network steps.
        markStart();

        // The BOS host is sent with the request; the endpoint used to build the upload URL is read
        // separately on success.
        UserGetUploadOneShotLoader loader = new UserGetUploadOneShotLoader(
                fShareFile.fileDbId,
                fShareFile.fileName,
                fShareFile.fileSize,
                fShareFile.fileHash,
                fShareFile.fileExtra,
                BosConfig.getHost(),
                fShareFile.targetId,
                fShareFile.targetType);

        LogUtil.I(getTag(), "getFShareUploadSign: " + loader.toString());

        UserGetUploadOneShotProcessor processor = new UserGetUploadOneShotProcessor(loader);
        // Registered before execute so cancelAll can abort it while it blocks.
        fileShareSteps.add(processor);

        UserGetUploadOneShotResponse response = processor.execute();

        // A loader flagged as cancelled returns PAUSED or CANCELLED only when the transaction flag
        // is set; otherwise the response is handled like any other.
        if (loader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }
            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }

        // Reported with step code 2 before throwing, matching the step code used for normal
        // results below.
        if (response == null) {
            reportFileShareResult(2, FSHARE_RESP_CODE.ERROR, "get UserGetUploadOneShotResponse error",
                    fShareFile.report, loader, processor);
            throw new FileTransactionNullPointerException(getTag() + " get UserGetUploadOneShotResponse error");
        }
        TRANSACTION_CODE code;
        String message = null;
        switch (response.resultCode) {
            case OK:
                // OK without a sign, fid or URL cannot drive the BOS upload, so it is downgraded
                // to SERVER_ERROR.
                if (response.sign == null || response.sign.length() <= 0 || response.fid == null ||
                        response.fid.length() <= 0 || response.url == null || response.url.length() <= 0) {
                    message = "getFShareUploadSign: Server error. " + response.resultCode.getCode();
                    LogUtil.I(getTag(), message);
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
                }
                fShareFile.sign = response.sign;
                fShareFile.fileId = response.fid;
                // The response URL is relative; it is appended to the configured BOS endpoint and
                // becomes the target of uploadToBos.
                fShareFile.url = BosConfig.getEndpoint() + response.url;
                // Listeners learn the fid before the file record is written.
                notifyStarted(fShareFile.fileId);

                message = "getFShareUploadSign: Save sign: sign=" + fShareFile.sign;
                LogUtil.I(getTag(), message);
                //保存文件记录
                if(TextUtils.isEmpty(fShareFile.fileId) || FileListDBUtil.getInstance().getByFid (fShareFile.fileId) == null){
                    // fileId was just set to a non-empty value, so a record is added only when
                    // none exists yet for this fid. A retried transaction therefore keeps its old
                    // row, whose transaction id doTransaction already updated.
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
                    fileBean.setTime (System.currentTimeMillis());
                    fileBean.setSize(fShareFile.fileSize);
                    fileBean.setUploadUserName(AccountManager.getInstance().getAccount());
                    // Same hashCode that doTransaction writes for an existing fid, which ties the
                    // row to this transaction object.
                    fileBean.setTransactionId(this.hashCode());
                    //保存DB
                    FileListDBUtil.getInstance().saveItem(fileBean);
                    // Posted only when a new row is saved, so the file list gains one transferring
                    // entry per fid.
                    HiApplication.getInstance().postEvent(new FileAddTransferingEvent(fShareFile.fileId, fShareFile.uploadUserName, fShareFile.fileSize,
                            1, System.currentTimeMillis(), 1, fileBean));
                }
                code = TRANSACTION_CODE.SUCCESS;
                break;
            // The server already holds the content, so only a fid is needed; doTransaction then
            // skips the BOS upload and the completion notice.
            case FAST_UPLOAD:
            case FILE_EXIST:
                if (response.fid == null || response.fid.length() <= 0) {
                    message = "getFShareUploadSign: Server error " + response.resultCode.getCode();
                    LogUtil.E(getTag(), message);
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
                }
                fShareFile.fileId = response.fid;
                message = "getFShareUploadSign: FAST_UPLOAD." + response.toString();
                LogUtil.I(getTag(), message);
                //保存文件记录
                if(TextUtils.isEmpty(fShareFile.fileId) || FileListDBUtil.getInstance().getByFid (fShareFile.fileId) == null){
                    // Unlike the OK branch, this record sets no time, uploader name or transaction
                    // id, and no FileAddTransferingEvent is posted.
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
                    //保存DB
                    FileListDBUtil.getInstance().saveItem(fileBean);
                }
                // Marks the report as a fast transfer, set even when the record already existed.
                fShareFile.report.setTransOpt(2);
                code = TRANSACTION_CODE.FAST_UPLOAD;
                break;
            case SEND_TIMEOUT:
                message = "getFShareUploadSign: Timeout. " + response.resultCode.getCode();
                LogUtil.I(getTag(), message);
                code = TRANSACTION_CODE.TIMEOUT;
                break;
            case BDUSS_EXPIRE:
                message = "getFShareUploadSign: BDUSS_EXPIRE. " + response.resultCode.getCode();
                LogUtil.I(getTag(), message);
                code = TRANSACTION_CODE.BDUSS_ERROR;
                break;
            // Quota overflow maps to NO_SPACE so the caller can tell it apart from a plain server
            // error.
            case EXCEED_QUOTA:
                message = "getFShareUploadSign: EXCEED_QUOTA. " + response.resultCode.getCode();
                LogUtil.I(getTag(), message);
                code = TRANSACTION_CODE.NO_SPACE;
                break;
            default:
                message = "getFShareUploadSign: Server error. " + response.resultCode.getCode();
                LogUtil.I(getTag(), message);
                code = TRANSACTION_CODE.SERVER_ERROR;
                break;
        }

        // Reports every non-null response, including those downgraded to SERVER_ERROR above, with
        // the original server result code.
        reportFileShareResult(2, response.resultCode, message, fShareFile.report, loader, processor);

        return code;
    }

    /**
     * 通知服务器，文件上传完成
     *
     * @param fShareFile fShareFile
     * @return TRANSACTION_CODE
     */
    private TRANSACTION_CODE notifyUploadComplete(FShareFile fShareFile) {
        // Same flag order as requestUploadSign; this step runs only after uploadToBos returned
        // SUCCESS.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        // Needs the fid set by the sign step and a positive target; anything else is thrown.
        if (fShareFile.targetId <= 0 || fShareFile.fileId == null || fShareFile.fileId.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() +
                    "setNotifyUpload: UserSetNotifyUploadLoader error");
        }
        markStart();
        UserSetNotifyUploadLoader loader = new UserSetNotifyUploadLoader(
                fShareFile.fileId,
                fShareFile.targetId,
                fShareFile.targetType);

        LogUtil.I(getTag(), "setNotifyUpload: " + loader.toString());

        UserSetNotifyUploadProcessor processor = new UserSetNotifyUploadProcessor(loader);
        // Added to fileShareSteps so a pause during this call can cancel it.
        fileShareSteps.add(processor);

        UserSetNotifyUploadResponse response = processor.execute();

        // As in requestUploadSign, a cancelled loader only ends the step early when the
        // transaction flag confirms the pause or cancel.
        if (loader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }
            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }

        if (response == null) {
            // Null responses use step code 7, the same code used to report the normal results of
            // this call.
            reportFileShareResult(7, FSHARE_RESP_CODE.ERROR,
                    "userUpload notifyUploadResponse error", fShareFile.report, loader, processor);
            throw new FileTransactionNullPointerException(getTag() + "setNotifyUpload: notifyUploadResponse error");
        }

        TRANSACTION_CODE result;
        String message = null;
        // These messages append the enum itself, not its getCode value as the other steps do.
        switch (response.resultCode) {
            case OK:
                result = TRANSACTION_CODE.SUCCESS;
                message = "setNotifyUpload:  success. " + response.resultCode;
                LogUtil.I(getTag(), message);
                break;
            case SEND_TIMEOUT:
                result = TRANSACTION_CODE.TIMEOUT;
                message = "setNotifyUpload:  timeout. " + response.resultCode;
                LogUtil.E(getTag(), message);
                break;
            case BDUSS_EXPIRE:
                result = TRANSACTION_CODE.BDUSS_ERROR;
                message = "setNotifyUpload:  BDUSS_EXPIRE. " + response.resultCode;
                LogUtil.E(getTag(), message);
                break;
            default:
                result = TRANSACTION_CODE.SERVER_ERROR;
                message = "setNotifyUpload:  server error. " + response.resultCode;
                LogUtil.E(getTag(), message);
                break;
        }

        reportFileShareResult(7, response.resultCode, message, fShareFile.report, loader, processor);
        return result;
    }

    /**
     * 准备上传文件需要设置的参数
     *
     * @param filePath filePath
     * @param targetId targetId
     * @param targetType targetType
     *
     * @return FShareFile
     */
    private FShareFile prepareFShareFile(String filePath, long targetId, int targetType) {
        // No copy is made: the shared field is changed and returned, so the fShareFile in
        // doTransaction is the same object as shareFile.
        FShareFile file = shareFile;
        file.targetId = targetId;
        file.targetType = targetType;
        file.uploaderUid = AccountManager.getInstance().getUid();
        file.uploadUserName = AccountManager.getInstance().getNickname();
        file.fileName = FileUtil3.getFileName(filePath);
        file.filePath = filePath;

        String suffix = FileUtil3.getFileExtension(filePath);
        file.fileType = FileTypeHelper.getFileType(suffix);
        file.loadType = FILE_LOAD_TYPE.UPLOAD;
        file.fileId = shareFile.fileId;
        File newFile = new File(filePath);
        // A missing file is marked FAILED without hashing. doTransaction then returns NOT_EXISTED
        // from its own existence check.
        if (newFile.exists()) {
            FileDigestInfo fileDigestInfo = FileDigestUtil.computeFileInfo(filePath);
            // A null digest leaves empty hashes and a size of 0. The status is still PROCESSING,
            // and the validation in requestUploadSign throws later.
            file.fileHash = ((fileDigestInfo != null) ? fileDigestInfo.md5 : "");
            file.fileExtra = ((fileDigestInfo != null) ? fileDigestInfo.bmd5 : "");
            file.fileSize = (fileDigestInfo != null) ? fileDigestInfo.size : 0;
            file.fileStatus = FILE_STATUS.PROCESSING;
        } else {
            file.fileStatus = FILE_STATUS.FAILED;
        }
        LogUtil.I(getTag(), "Prepare FShare file: " + file.toString());
        return file;
    }

    /**
     * 上传到Bos服务器
     *
     * @param fShareFile fShareFile
     * @return TRANSACTION_CODE
     */
    private TRANSACTION_CODE uploadToBos(FShareFile fShareFile) {
        // Both flags are checked again here because the sign request may have taken a long time.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        if (fShareFile.filePath == null || fShareFile.filePath.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: BOSUploadLoader error");
        }

        File file = new File(fShareFile.filePath);
        // The file must still exist and the sign step must have supplied the URL and sign; the
        // size and bmd5 come from preparation.
        if (!file.exists() || fShareFile.url == null || fShareFile.url.length() <= 0 ||
                fShareFile.fileSize <= 0 || fShareFile.fileExtra == null || fShareFile.fileExtra.length() <= 0 ||
                fShareFile.sign == null || fShareFile.sign.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: BOSUploadLoader error");
        }

        markStart();

        // The upload is authorised by the sign from the file-share service and sent to the URL
        // built from the endpoint.
        UploadLoader loader = new UploadLoader(file, fShareFile.url, fShareFile.fileSize,
                fShareFile.fileExtra, fShareFile.sign);

        LogUtil.I(getTag(), "startUploadFile: " + loader.toString());

        BosUploadTask task = new BosUploadTask(loader);
        // Kept in bosSteps so cancelAll can stop the transfer while bytes are being sent.
        bosSteps.add(task);

        // Starts at 0 so the first whole percent reached triggers a callback.
        ProgressReporter reporter = new ProgressReporter(0);
        task.setProgressListener(reporter);

        String message = null;
        EtagHeaderResponse response = task.execute();
        // Unlike the file-share steps, the flags are checked after every upload whether or not the
        // task reports a cancel. So a pause that lands after a finished upload still returns
        // PAUSED, and nothing is reported.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        } else if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // Reported through the BOS report path with an ERROR code, then thrown.
        if (response == null) {
            reportBosResultWithType(false, BOS_RESP_CODE.ERROR, "startUploadFile: BOSUploadResponse error",
                    fShareFile.report, loader, task);
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: BOSUploadResponse error");
        }

        TRANSACTION_CODE result;
        switch (response.responseCode) {
            case SUCCESS:
                // A successful BOS reply without an ETag is treated as a server error, and
                // fShareFile.etag stays unset.
                if (response.etag == null || response.etag.length() <= 0) {
                    result = TRANSACTION_CODE.SERVER_ERROR;
                    message = "startUploadFile: get response server error. " + response.responseCode;
                    LogUtil.I(getTag(), message);
                    break;
                }
                // The ETag is stored on the shared file; none of the later steps here read it.
                fShareFile.etag = response.etag;
                LogUtil.I(getTag(), "startUploadFile: etag " + response.etag);
                result = TRANSACTION_CODE.SUCCESS;
                message = "startUploadFile: get response success. " + response.responseCode;
                LogUtil.I(getTag(), message);
                break;
            case SEND_TIMEOUT:
                result = TRANSACTION_CODE.TIMEOUT;
                message = "startUploadFile: get response timeout. " + response.responseCode;
                LogUtil.I(getTag(), message);
                break;
            default:
                result = TRANSACTION_CODE.SERVER_ERROR;
                message = "startUploadFile: get response server error. " + response.responseCode;
                LogUtil.I(getTag(), message);
                break;
        }

        // Reached for every non-null response, passing the raw BOS response code.
        reportBosResultWithType(false, response.responseCode, message, fShareFile.report, loader, task);
        return result;
    }

    /**
     * doTransaction实现
     *
     * @return TRANSACTION_CODE
     */
    @Override
    public TRANSACTION_CODE doTransaction() {
        //已有fid时更新DB中记录的事务ID
        if(!TextUtils.isEmpty(shareFile.fileId)){
            // On a retry the existing row is pointed at this new transaction object's hashCode,
            // the same id that requestUploadSign writes into new rows.
            FileListDBUtil.getInstance().updateTransactionId(shareFile.fileId, hashCode());
        }

        // The arguments come from shareFile itself, so this rebuilds the same object from its own
        // path and target.
        FShareFile fShareFile = prepareFShareFile(shareFile.filePath, shareFile.targetId, shareFile.targetType);

        // Checked after preparation, so a missing file still leaves shareFile in the FAILED state
        // before NOT_EXISTED is returned.
        if (!new File(fShareFile.filePath).exists()) {
            return TRANSACTION_CODE.NOT_EXISTED;
        }
        // Sets up the shared report object that each later step passes to its report call.
        fillReportBase(false, fShareFile);

        // Only SUCCESS and FAST_UPLOAD continue. PAUSED, CANCELLED, TIMEOUT, NO_SPACE and other
        // codes are returned as they are.
        TRANSACTION_CODE code = requestUploadSign(fShareFile);
        if (code != TRANSACTION_CODE.SUCCESS && code != TRANSACTION_CODE.FAST_UPLOAD) {
            return code;
        }

        // A fast upload skips both the BOS transfer and the completion notice and goes straight to
        // sharing.
        if (code == TRANSACTION_CODE.SUCCESS) {
            code = uploadToBos(fShareFile);
            if (code != TRANSACTION_CODE.SUCCESS) {
                return code;
            }

            code = notifyUploadComplete(fShareFile);
            if (code != TRANSACTION_CODE.SUCCESS) {
                return code;
            }
        }

        // The final share call decides the overall result; its code is returned unchanged when it
        // is not SUCCESS.
        code = shareUploadedFile(fShareFile);
        if (code != TRANSACTION_CODE.SUCCESS) {
            return code;
        }

        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * 取消会话下所有任务
     */
    @Override
    public void cancelAll() {
        // Cancels only when a flag is already set, so callers must pause or cancel first. Every
        // registered processor and task is cancelled, including ones that have finished.
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor step : fileShareSteps) {
                    step.cancel();
                }
            }

            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable cancelable : bosSteps) {
                    cancelable.cancel();
                }
            }
        }

        // This block runs independently of the pause block, so when both flags are set each step
        // is cancelled twice.
        if (isCancelled()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor step : fileShareSteps) {
                    step.cancel();
                }
            }

            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable cancelable : bosSteps) {
                    cancelable.cancel();
                }
            }
        }
    }
}
