/*
 * Uploads a local file to the file-share service in 5242880-byte parts and then shares it with a
 * target id. doTransaction runs the steps in order: prepareFShareFile fills in the FShareFile,
 * initFShareFile gets or resumes a file id and upload id, and prepareFSharePart splits the file
 * into parts. Each part not yet recorded in FilePartDBUtil is signed by requestPartSign and sent
 * by uploadPart; notifyMultipartUpload then reports the saved parts' etags, and uploadShareFile
 * does the final share. A FAST_UPLOAD result from init jumps straight to the share. The init,
 * sign, notify and part requests are registered in fileShareSteps or bosSteps so cancelAll can
 * stop them, and those steps check the pause and cancel flags around their request.
 */
package com.baidu.hi.file.transaction;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.bos.BosFilePart;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.loader.UploadPartLoader;
import com.baidu.hi.file.bos.processor.BosCancelable;
import com.baidu.hi.file.bos.processor.BosUploadRequest;
import com.baidu.hi.file.bos.response.EtagResponse;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.db.FilePartDBUtil;
import com.baidu.hi.file.db.ShareFileDBUtil;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.fileshare.FSharePartComplete;
import com.baidu.hi.file.fileshare.FShareSignPart;
import com.baidu.hi.file.fileshare.FShareSignResult;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.UserGetInitMultipleUploadLoader;
import com.baidu.hi.file.fileshare.loader.UserGetUploadPartSignLoader;
import com.baidu.hi.file.fileshare.loader.UserSetNotifyMultiplePartUploadLoader;
import com.baidu.hi.file.fileshare.loader.UserSetShareLoader;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.fileshare.processor.UserGetInitMultipleUploadProcessor;
import com.baidu.hi.file.fileshare.processor.UserGetUploadPartSignProcessor;
import com.baidu.hi.file.fileshare.processor.UserSetNotifyMultiplePartUploadProcessor;
import com.baidu.hi.file.fileshare.processor.UserSetShareProcessor;
import com.baidu.hi.file.fileshare.response.GenericResponse;
import com.baidu.hi.file.fileshare.response.UserGetInitMultipleUploadResponse;
import com.baidu.hi.file.fileshare.response.UserGetUploadPartSignResponse;
import com.baidu.hi.file.fileshare.response.UserSetNotifyMultiplePartUploadResponse;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All working state lives in the FShareFile given to the constructor, which prepareFShareFile
 * updates in place and every later step reads and writes.
 */
public class UserUploadMultipartFileTransaction extends com.baidu.hi.file.transaction.FileTransaction {

    /**
     * The file being uploaded; prepareFShareFile returns this same instance, so the fileId,
     * uploadId, url and partList written by later steps land here and are still present if
     * doTransaction runs again on this transaction.
     */
    private FShareFile shareFile;

    public UserUploadMultipartFileTransaction(FShareFile shareFile, boolean forward) {
        // Only the FShareFile is kept; no request is made until doTransaction runs.
        this.shareFile = shareFile;
    }

    @Override
    public TRANSACTION_CODE doTransaction() {
        // When the record already has a file id, as on a resumed upload, the matching file-list
        // row is linked to this transaction through hashCode().
        if (!TextUtils.isEmpty(shareFile.fileId)) {
            FileListDBUtil.getInstance().updateTransactionId(shareFile.fileId, hashCode());
        }

        // Name, type, hash, size and status are recomputed from the file currently on disk each
        // run, so a file changed since an earlier attempt gets new digests.
        FShareFile fShareFile = prepareFShareFile(shareFile.filePath, shareFile.targetId, shareFile.targetType);

        File file = new File(fShareFile.filePath);
        if (!file.exists()) {
            return TRANSACTION_CODE.NOT_EXISTED;
        }

        // Sets up the report before the first request, since every later step writes its result
        // into fShareFile.report.
        fillReportBase(false, fShareFile);

        // Only SUCCESS and FAST_UPLOAD go on: SUCCESS means parts still have to be sent,
        // FAST_UPLOAD means the server or the local part records already cover the whole file.
        TRANSACTION_CODE result = initFShareFile(fShareFile);
        if (result != TRANSACTION_CODE.SUCCESS && result != TRANSACTION_CODE.FAST_UPLOAD) {
            return result;
        }

        if (result == TRANSACTION_CODE.SUCCESS) {
            result = prepareFSharePart(fShareFile);
            if (result != TRANSACTION_CODE.SUCCESS) {
                return result;
            }

            // Parts numbered up to the highest number already saved for this fileId and uploadId
            // are skipped. Example: with maxPartNum 2, parts 1 and 2 only get trans option 5 in
            // the report and sending resumes at part 3. Parts are sent and saved in list order, so
            // the saved maximum marks the end of a finished run of parts.
            int maxPartNum = FilePartDBUtil.getInstance().getMaxPartNum(fShareFile.fileId, fShareFile.uploadId);
            for (FShareFilePart part : fShareFile.partList) {
                if (part.getNum() < maxPartNum + 1) {
                    fShareFile.report.setTransOpt(5);
                } else {
                    // A signature is fetched for each part right before it is sent;
                    // requestPartSign also sets fShareFile.url, which uploadPart requires.
                    result = requestPartSign(fShareFile, part);
                    if (result != TRANSACTION_CODE.SUCCESS) {
                        return result;
                    }

                    result = uploadPart(fShareFile, part);
                    if (result != TRANSACTION_CODE.SUCCESS) {
                        return result;
                    }

                    // The part is saved only after uploadPart has set its etag, so a later run
                    // skips it and notifyMultipartUpload can read the etag back.
                    FilePartDBUtil.getInstance().save(part);
                    fShareFile.uploadedPartCount++;
                }
            }

            // Runs only once every part has been sent and saved; it reads the part list from the
            // database rather than from memory.
            result = notifyMultipartUpload(fShareFile);
            if (result != TRANSACTION_CODE.SUCCESS) {
                return result;
            }
        }

        // Reached both after a full upload and directly on FAST_UPLOAD; whatever the share returns
        // is the result of the whole transaction.
        result = uploadShareFile(fShareFile);
        if (result == TRANSACTION_CODE.SUCCESS) {
            return TRANSACTION_CODE.SUCCESS;
        }
        return result;
    }


    /**
     * 准备上传分片
     * 将<code>BosFilePart</code>转换成<code>FShareFilePart</code>
     */
    private TRANSACTION_CODE prepareFSharePart(FShareFile fShareFile) {
        // Pause is checked before cancel here and in the other steps that check both, so a
        // transaction with both flags set reports PAUSED.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // A part list already on the record, for example from an earlier run of this transaction,
        // is reused instead of rebuilt, so its numbers line up with the saved part records.
        if (fShareFile.partList != null && !fShareFile.partList.isEmpty()) {
            LogUtil.I(getTag(), "PrepareFSharePart: Already has part list.");
            return TRANSACTION_CODE.SUCCESS;
        }

        // splitFileIntoChunks yields one BosFilePart per chunk with its number, offset, size and
        // md5; a null result becomes PREPARE_PARTS_ERROR.
        List<BosFilePart> bosFileParts = FileDigestUtil.splitFileIntoChunks(new File(fShareFile.filePath));
        if (bosFileParts != null) {
            List<FShareFilePart> shareFileParts = new ArrayList<>();
            for (BosFilePart bosFilePart : bosFileParts) {
                FShareFilePart shareFilePart = new FShareFilePart(bosFilePart.getPartNumber());
                // Each part carries the fileId and uploadId obtained by initFShareFile, which is
                // why this step runs after init.
                shareFilePart.setFileId(fShareFile.fileId);
                shareFilePart.setUploadId(fShareFile.uploadId);
                shareFilePart.setMd5(bosFilePart.getMd5());
                shareFilePart.setStart(bosFilePart.getPartStart());
                shareFilePart.setSize(bosFilePart.getPartSize());
                shareFileParts.add(shareFilePart);
            }
            // Assigned only once every part has been built.
            fShareFile.partList = shareFileParts;

            LogUtil.I(getTag(), "PrepareFSharePart: Init part list success.");
            return TRANSACTION_CODE.SUCCESS;
        }

        LogUtil.I(getTag(), "PrepareFSharePart: Can not get part list.");
        return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
    }

    /**
     * 初始化上传文件
     */
    private TRANSACTION_CODE initFShareFile(FShareFile fShareFile) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // A file found missing by prepareFShareFile is marked FAILED and ends here with ERROR.
        if (fShareFile != null && fShareFile.fileStatus != FILE_STATUS.FAILED) {

            // A known fileId is checked against the share-file table: with no stored row both ids
            // become null and a new upload is started below, otherwise the stored uploadId is used
            // for resuming.
            if (!TextUtils.isEmpty(fShareFile.fileId)) {
                FShareFile shareFile = ShareFileDBUtil.getInstance().getByFileId(fShareFile.fileId);

                fShareFile.fileId = shareFile == null ? null : shareFile.fileId;
                fShareFile.uploadId = shareFile == null ? null : shareFile.uploadId;
            }

            //判断文件是否已经上传成功（上传成功但未notify）
            if (!TextUtils.isEmpty(fShareFile.fileId) && !TextUtils.isEmpty(fShareFile.uploadId)) {
                File file = new File(fShareFile.filePath);
                if (file.exists()) {
                    // The expected part count is the file length divided by 5242880 rounded up.
                    // Example: 12582912 bytes gives 2 with remainder 2097152, so total is 3; if
                    // the highest saved part is 3 the result is FAST_UPLOAD, if it is 2 the result
                    // is SUCCESS and only part 3 is sent.
                    int total = (int) (file.length() / 5242880L);
                    if (file.length() % 5242880L != 0) {
                        total += 1;
                    }

                    if (FilePartDBUtil.getInstance().getMaxPartNum(fShareFile.fileId, fShareFile.uploadId) < total) {
                        return TRANSACTION_CODE.SUCCESS;
                    } else {
                        return TRANSACTION_CODE.FAST_UPLOAD;
                    }
                }
            }

            // Every field the init request sends must be set; an empty hash or a size of 0 comes
            // from a failed digest in prepareFShareFile and raises
            // FileTransactionNullPointerException instead of returning a code.
            if (fShareFile.targetId <= 0 || TextUtils.isEmpty(fShareFile.fileName) || fShareFile.fileSize <= 0
                    || TextUtils.isEmpty(fShareFile.fileHash)
                    || TextUtils.isEmpty(fShareFile.fileExtra)) {
                throw new FileTransactionNullPointerException(
                        getTag() + " init UserGetInitMultiUploadLoader error");
            }

            markStart();
            UserGetInitMultipleUploadLoader loader = new UserGetInitMultipleUploadLoader(
                    fShareFile.fileName
                    , fShareFile.fileSize
                    , fShareFile.fileHash
                    , fShareFile.fileExtra
                    , BosConfig.getHost()
                    , fShareFile.targetId
                    , fShareFile.targetType);
            LogUtil.I(getTag(), "initFShareFile: " + loader.toString());

            UserGetInitMultipleUploadProcessor processor = new UserGetInitMultipleUploadProcessor(loader);
            // Added to fileShareSteps before execute so cancelAll can cancel it while it blocks.
            fileShareSteps.add(processor);
            UserGetInitMultipleUploadResponse response = processor.execute();

            // A cancelled loader maps to PAUSED or CANCELLED by whichever flag is set; if neither
            // is set the response is handled as usual.
            if (loader.cancelled) {
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                }
                if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
            }

            if (response != null) {
                LogUtil.I(getTag(), "initFShareFile: " + response.toString());

                TRANSACTION_CODE result = TRANSACTION_CODE.SUCCESS;
                String strLog = "";

                switch (response.resultCode) {
                    case OK:
                        // Success needs both a file id and an upload id; the pair is saved in the
                        // share-file table so a later run can resume through the lookup above.
                        if (response.fid != null && response.fid.length() > 0 && response.uploadId != null && response.uploadId
                                .length() > 0) {
                            fShareFile.fileId = response.fid;
                            fShareFile.uploadId = response.uploadId;

                            strLog = "initFShareFile: Get Init User FShare File Response. Success " + fShareFile.toString();
                            LogUtil.I(getTag(), strLog);

                            ShareFileDBUtil.getInstance().saveFile(fShareFile);

                            notifyStarted(fShareFile.fileId);

                            // A file-list row is created only when none exists for this fid, so a
                            // repeated init for the same file adds no second row and posts no
                            // second FileAddTransferingEvent.
                            FileDataBean fileDataBean = null;
                            if (!TextUtils.isEmpty(fShareFile.fileId)) {
                                fileDataBean = FileListDBUtil.getInstance().getByFid(fShareFile.fileId);
                            }
                            if (fileDataBean == null) {
                                fileDataBean = new FileDataBean();
                                fileDataBean.setGid(fShareFile.targetId);
                                fileDataBean.setFromImid(fShareFile.uploaderUid);
                                fileDataBean.setToImid(fShareFile.targetId);
                                fileDataBean.setFid(fShareFile.fileId);
                                fileDataBean.setStatus(1);
                                fileDataBean.setIsShare(1);
                                fileDataBean.setPath(fShareFile.filePath);
                                fileDataBean.setName(fShareFile.fileName);
                                fileDataBean.setMd5(fShareFile.fileHash);
                                fileDataBean.setBmd5(fShareFile.fileExtra);
                                fileDataBean.setExtraInfo(fShareFile.extraInfo);
                                fileDataBean.setTargetType(fShareFile.targetType);
                                fileDataBean.setTime(System.currentTimeMillis());
                                fileDataBean.setSize(fShareFile.fileSize);
                                fileDataBean.setUploadUserName(AccountManager.getInstance().getAccount());
                                fileDataBean.setTransactionId(hashCode());
                                FileListDBUtil.getInstance().saveItem(fileDataBean);
                                HiApplication.getInstance().postEvent(
                                        new FileAddTransferingEvent(fShareFile.fileId, fShareFile.uploadUserName, fShareFile.fileSize, 1, System
                                                .currentTimeMillis(), 1, fileDataBean));

                            }
                        } else {
                            result = TRANSACTION_CODE.SERVER_ERROR;
                            strLog = "initFShareFile: Get Init User FShare File Response. Server error " + response.resultCode
                                    .getCode();
                            LogUtil.E(getTag(), strLog);
                        }
                        break;
                    // FAST_UPLOAD and FILE_EXIST both mean the server already holds the content:
                    // only the fid is required, uploadId is copied as returned, and doTransaction
                    // skips to the share.
                    case FAST_UPLOAD:
                    case FILE_EXIST:
                        if (response.fid != null && response.fid.length() > 0) {
                            fShareFile.report.setTransOpt(2);
                            result = TRANSACTION_CODE.FAST_UPLOAD;
                            fShareFile.fileId = response.fid;
                            fShareFile.uploadId = response.uploadId;

                            strLog = "initFShareFile: Get Init User FShare File Response. Success " + fShareFile.toString();
                            LogUtil.I(getTag(), strLog);
                        } else {
                            result = TRANSACTION_CODE.SERVER_ERROR;
                            strLog = "initFShareFile: Get Init User FShare File Response. Server error " + response.resultCode.getCode();
                            LogUtil.E(getTag(), strLog);
                        }
                        break;
                    case SEND_TIMEOUT:
                        result = TRANSACTION_CODE.TIMEOUT;
                        strLog = "initFShareFile: Get Init User FShare File Response. Timeout. " + response.resultCode.getCode();
                        LogUtil.E(getTag(), strLog);
                        break;
                    case BDUSS_EXPIRE:
                        result = TRANSACTION_CODE.BDUSS_ERROR;
                        strLog = "initFShareFile: Get Init User FShare File Response. BDUSS_EXPIRE. " + response.resultCode.getCode();
                        LogUtil.E(getTag(), strLog);
                        break;
                    case EXCEED_QUOTA:
                        result = TRANSACTION_CODE.NO_SPACE;
                        strLog = "initFShareFile: Get Init User FShare File Response. EXCEED_QUOTA. " + response.resultCode.getCode();
                        LogUtil.I(getTag(), strLog);
                        break;
                    default:
                        result = TRANSACTION_CODE.SERVER_ERROR;
                        strLog = "initFShareFile: Get Init User FShare File Response. Server error. " + response.resultCode.getCode();
                        LogUtil.E(getTag(), strLog);
                        break;
                }

                // Every coded response, error or not, is reported under step 12 with its loader
                // and processor.
                reportFileShareResult(12, response.resultCode, strLog, fShareFile.report, loader, processor);

                return result;
            } else {
                // A null response is reported as ERROR and then thrown, unlike the coded failures
                // above, which return.
                reportFileShareResult(12, FSHARE_RESP_CODE.ERROR, "get UserGetInitMultiuploadResponse error", fShareFile.report, loader, processor);
                throw new FileTransactionNullPointerException(
                        getTag() + " get UserGetInitMultiuploadResponse error");
            }
        } else {
            return TRANSACTION_CODE.ERROR;
        }
    }

    private TRANSACTION_CODE notifyMultipartUpload(FShareFile file) {

        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        List<FSharePartComplete> initParts = new ArrayList<>();

        // The list is reloaded from FilePartDBUtil by fileId and uploadId, so parts sent in
        // earlier runs are included with their saved etags, and the in-memory list is replaced.
        file.partList = FilePartDBUtil.getInstance().getPartsByFileAndUpload(file.fileId, file.uploadId);

        // Each saved part contributes its number and etag to the completion list.
        for (FShareFilePart part : file.partList) {
            FSharePartComplete initPart = new FSharePartComplete();
            initPart.eTag = part.getETag();
            initPart.partNumber = part.getNum();
            initParts.add(initPart);
        }

        // No saved parts, a missing target or missing ids throw rather than return a code.
        if (initParts.isEmpty() || file.targetId <= 0 || file.fileId == null || file.fileId.length() <= 0 || file.uploadId == null
                || file.uploadId.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "userNotifyMultipartUpload: init init " +
                    "userSetNotifyMultipartUploadLoader error");
        }

        markStart();

        UserSetNotifyMultiplePartUploadLoader setNotifyMultipartUploadLoader = new
                UserSetNotifyMultiplePartUploadLoader(file.fileId, file.uploadId, initParts, file.targetId, file.targetType);
        UserSetNotifyMultiplePartUploadProcessor processor = new UserSetNotifyMultiplePartUploadProcessor
                (setNotifyMultipartUploadLoader);
        // Registered before execute so cancelAll can cancel the request.
        fileShareSteps.add(processor);
        UserSetNotifyMultiplePartUploadResponse setNotifyMultipartUploadResponse = processor.execute();

        if (setNotifyMultipartUploadLoader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }
            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }

        if (setNotifyMultipartUploadResponse != null) {

            TRANSACTION_CODE result;
            String strLog = "";

            // Only OK lets doTransaction go on to the share; SEND_TIMEOUT becomes TIMEOUT,
            // BDUSS_EXPIRE becomes BDUSS_ERROR and any other code SERVER_ERROR.
            switch (setNotifyMultipartUploadResponse.resultCode) {
                case OK:
                    strLog = "userSetNotifyMultipartUpload:  success. " + setNotifyMultipartUploadResponse.resultCode;
                    LogUtil.I(getTag(), strLog);
                    result = TRANSACTION_CODE.SUCCESS;
                    break;
                case SEND_TIMEOUT:
                    strLog = "userSetNotifyMultipartUpload:  timeout. " + setNotifyMultipartUploadResponse.resultCode;
                    LogUtil.I(getTag(), strLog);
                    result = TRANSACTION_CODE.TIMEOUT;
                    break;
                case BDUSS_EXPIRE:
                    strLog = "userSetNotifyMultipartUpload:  BDUSS_EXPIRE. " + setNotifyMultipartUploadResponse.resultCode;
                    LogUtil.I(getTag(), strLog);
                    result = TRANSACTION_CODE.BDUSS_ERROR;
                    break;
                default:
                    strLog = "userSetNotifyMultipartUpload:  server error. " + setNotifyMultipartUploadResponse.resultCode;
                    LogUtil.I(getTag(), strLog);
                    result = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }

            // Reported under step 7 whatever the code.
            reportFileShareResult(7, setNotifyMultipartUploadResponse.resultCode,
                    strLog, file.report, setNotifyMultipartUploadLoader, processor);

            return result;
        } else {
            reportFileShareResult(7, FSHARE_RESP_CODE.ERROR, "init " +
                    "userSetNotifyMultipartUploadResponse error", file.report, setNotifyMultipartUploadLoader, processor);
            throw new FileTransactionNullPointerException(getTag() + "userNotifyMultipartUpload: init " +
                    "userSetNotifyMultipartUploadResponse error");
        }
    }

    private TRANSACTION_CODE uploadShareFile(FShareFile fShareFile) {
        // A fileDbId of -1 or below, or a FAILED status, returns ERROR before any request is made.
        if (fShareFile == null || fShareFile.fileDbId <= -1 || fShareFile.fileStatus == FILE_STATUS.FAILED) {
            return TRANSACTION_CODE.ERROR;
        }

        // A missing file id, target, name or size throws instead of returning a code.
        if (TextUtils.isEmpty(fShareFile.fileId) || fShareFile.targetId <= 0 || TextUtils.isEmpty(fShareFile.fileName) ||
                fShareFile.fileSize <= 0) {
            throw new FileTransactionNullPointerException("UserUploadMultipartFileTransaction init userSetShareResponse error");
        }

        // The loader takes the whole FShareFile. This processor is not added to fileShareSteps and
        // no flag is checked here, so cancelAll does not reach the share request.
        UserSetShareLoader setShareLoader = new UserSetShareLoader(fShareFile);
        UserSetShareProcessor processor = new UserSetShareProcessor(setShareLoader);

        GenericResponse response = processor.execute();
        if (response != null) {
            FSHARE_RESP_CODE code = response.resultCode;
            String log = "user share: ";
            LogUtil.I("UserUploadMultipartFileTransaction", log + response.toString());

            TRANSACTION_CODE result;
            switch (code) {
                case OK:
                    // On OK the fid returned by the share replaces fShareFile.fileId.
                    fShareFile.fileId = response.fid;
                    log = "file share: file share. success. " + code.getCode();
                    LogUtil.I("UserUploadMultipartFileTransaction", log);
                    result = TRANSACTION_CODE.SUCCESS;
                    break;
                case SEND_TIMEOUT:
                    log += "user share. Timeout. " + code.getCode();
                    LogUtil.E("UserUploadMultipartFileTransaction", log);
                    result = TRANSACTION_CODE.TIMEOUT;
                    break;
                case BDUSS_EXPIRE:
                    log += "user share. BDUSS_EXPIRE. " + code.getCode();
                    LogUtil.E("UserUploadMultipartFileTransaction", log);
                    result = TRANSACTION_CODE.BDUSS_ERROR;
                    break;
                default:
                    log += "user share. Server error. " + code.getCode();
                    LogUtil.E("UserUploadMultipartFileTransaction", log);
                    result = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }

            // Reported under step 11 whatever the code.
            reportFileShareResult(11, code, log, fShareFile.report, setShareLoader, processor);

            return result;
        } else {
            reportFileShareResult(11, FSHARE_RESP_CODE.ERROR, "get userSetShareResponse error", fShareFile.report, setShareLoader, processor);
            throw new FileTransactionNullPointerException("UserUploadMultipartFileTransaction get userSetShareResponse error");
        }
    }

    private FShareFile prepareFShareFile(String filePath, long targetId, int targetType) {
        // Works on the constructor's shareFile itself, so the returned object and the field are
        // the same instance.
        FShareFile fShareFile = shareFile;

        fShareFile.targetId = targetId;
        fShareFile.targetType = targetType;
        // Uploader id and nickname are read from the current account on every run.
        fShareFile.uploaderUid = AccountManager.getInstance().getUid();
        fShareFile.uploadUserName = AccountManager.getInstance().getNickname();

        fShareFile.fileName = FileUtil3.getFileName(filePath);
        fShareFile.filePath = filePath;
        fShareFile.fileType = FileTypeHelper.getFileType(FileUtil3.getExtension(filePath));
        fShareFile.loadType = FILE_LOAD_TYPE.UPLOAD;
        fShareFile.fileId = shareFile.fileId;

        File file = new File(filePath);

        // Digest info supplies md5 as fileHash, bmd5 as fileExtra and the size; if it is null
        // these become empty strings and 0, which initFShareFile rejects by throwing.
        if (file.exists()) {
            FileDigestUtil.FileDigestInfo fileDigestInfo = FileDigestUtil.computeFileInfo(filePath);
            fShareFile.fileHash = fileDigestInfo != null ? fileDigestInfo.md5 : "";
            fShareFile.fileExtra = fileDigestInfo != null ? fileDigestInfo.bmd5 : "";
            fShareFile.fileSize = fileDigestInfo != null ? fileDigestInfo.size : 0;
            fShareFile.fileStatus = FILE_STATUS.PROCESSING;
        } else {
            // A missing file is only marked FAILED here; doTransaction checks existence again
            // right after and returns NOT_EXISTED.
            fShareFile.fileStatus = FILE_STATUS.FAILED;
        }

        LogUtil.I(getTag(), "Prepare FShare file: " + fShareFile.toString());

        return fShareFile;
    }

    private TRANSACTION_CODE uploadPart(FShareFile fShareFile, FShareFilePart fShareFilePart) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        if (fShareFile.filePath == null || fShareFile.filePath.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init BOSUploadPartLoader error");
        }

        File file = new File(fShareFile.filePath);

        // Every input of the part request must be present, including the url and sign set by
        // requestPartSign; a number or start of -1 and a size of 0 count as unset.
        if (!file.exists() || fShareFile.url == null || fShareFile.url.length() <= 0
                || fShareFile.uploadId == null || fShareFile.uploadId.length() <= 0
                || fShareFilePart.getNum() == -1
                || fShareFilePart.getSize() <= 0 || fShareFilePart.getStart() == -1
                || fShareFilePart.getMd5() == null || fShareFilePart.getMd5().length() <= 0
                || fShareFilePart.getSign() == null || fShareFilePart.getSign().length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init BOSUploadPartLoader " +
                    "error");
        }

        markStart();

        UploadPartLoader loader = new UploadPartLoader(
                file,
                fShareFile.url,
                fShareFile.uploadId,
                fShareFilePart.getNum(),
                fShareFilePart.getSize(),
                fShareFilePart.getStart(),
                fShareFilePart.getMd5(),
                fShareFilePart.getSign());
        LogUtil.I(getTag(), "startUploadFile: " + loader.toString());

        // Total part count, rounded up by the same 5242880-byte rule as initFShareFile.
        int totalParts = (int) (fShareFile.fileSize / 5242880L);
        if ((fShareFile.fileSize % 5242880L) != 0) {
            totalParts += 1;
        }

        // 分片大小以整片的百分比计，起始进度以千分比计
        int totalSize = 100;
        int lastPartSize = 100;
        int nowPartSize = 100;
        // With more than one part the last part is weighted by its share of a full part. Example:
        // 12582912 bytes gives 3 parts with a last part of 2097152 bytes, so lastPartSize =
        // 2097152*100/5242880 = 40 and totalSize = 40 + 2*100 = 240.
        if (totalParts > 1) {
            // A file size that is an exact multiple of 5242880 makes the last part a full 100.
            long lastPartBytes = (fShareFile.fileSize % 5242880L) == 0 ? 5242880L : (fShareFile.fileSize
                    % 5242880L);
            lastPartSize = (int) (lastPartBytes * 100 / 5242880L);
            totalSize = lastPartSize + (totalParts - 1) * 100;
        }
        // Only the last part gets the reduced weight; a single-part file keeps 100 for every
        // value.
        if (totalParts == fShareFilePart.getNum()) {
            nowPartSize = lastPartSize;
        }

        // The start is the weight before this part as a share of the total, in per-mille, and part
        // numbers 0 and 1 both start at 0. Example: part 2 of the 240 above gives 1*100000/240 =
        // 416, percent 41; part 3 gives 833, percent 83.
        int startPer = (fShareFilePart.getNum() == 0 ? 0 : (fShareFilePart.getNum() - 1)) * 100000
                / totalSize;
        int percent = startPer / 10;
        LogUtil.I(getTag(), "startUploadPart. totalPartsSize:" + totalSize + " nowPartSize:" + nowPartSize + " percent:" + percent +
                " milli:" + startPer);

        BosUploadRequest request = new BosUploadRequest(loader);
        // ProgressReporter turns this request's byte progress into whole-file progress using the
        // start and weight computed above.
        request.setProgressListener(new ProgressReporter(percent, startPer, nowPartSize, totalSize));
        // Registered in bosSteps so cancelAll can cancel the running upload.
        bosSteps.add(request);
        EtagResponse response = request.execute();
        // Unlike the other steps, the flags are checked after every upload and not only when a
        // loader reports cancellation, so a flag set during the request takes precedence over the
        // response.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        } else if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        if (response != null) {

            TRANSACTION_CODE result;
            String strLog = "";

            switch (response.responseCode) {
                case SUCCESS:
                    // A SUCCESS without an etag counts as a server error, because
                    // notifyMultipartUpload sends the etag of every saved part.
                    if (response.etag != null && response.etag.length() > 0) {
                        fShareFilePart.setETag(response.etag);
                        LogUtil.I(getTag(), "startUploadFile: save etag: " + response.etag);
                        result = TRANSACTION_CODE.SUCCESS;
                        strLog = "startUploadFile: get response success. " + response.responseCode;
                        LogUtil.I(getTag(), strLog);
                    } else {
                        result = TRANSACTION_CODE.SERVER_ERROR;
                        strLog = "startUploadFile: get response server error. " + response.responseCode;
                        LogUtil.I(getTag(), strLog);
                    }
                    break;
                case SEND_TIMEOUT:
                    result = TRANSACTION_CODE.TIMEOUT;
                    strLog = "startUploadFile: get response timeout. " + response.responseCode;
                    LogUtil.I(getTag(), strLog);
                    break;
                default:
                    result = TRANSACTION_CODE.SERVER_ERROR;
                    strLog = "startUploadFile: get response server error. " + response.responseCode;
                    LogUtil.I(getTag(), strLog);
                    break;
            }

            // Reported as a part upload, and the request is removed from bosSteps once its
            // response is handled.
            reportBosResultWithType(true, response.responseCode, strLog, fShareFile.report, loader, request);
            bosSteps.remove(request);
            return result;
        } else {
            reportBosResultWithType(true, BOS_RESP_CODE.ERROR, "startUploadFile: init BOSUploadPartResponse error",
                    fShareFile.report, loader, request);
            bosSteps.remove(request);
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init BOSUploadPartResponse error");
        }
    }

    private TRANSACTION_CODE requestPartSign(FShareFile fShareFile, FShareFilePart fShareFilePart) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        markStart();

        // Asks for the signature of this one part, identified by its number and its md5 sent as
        // bmd5.
        List<FShareSignPart> parts = new ArrayList<>();
        FShareSignPart part = new FShareSignPart();
        part.partNum = fShareFilePart.getNum();
        part.bmd5 = fShareFilePart.getMd5();
        parts.add(part);

        UserGetUploadPartSignLoader signLoader = new UserGetUploadPartSignLoader(fShareFile.fileId, fShareFile.uploadId, BosConfig
                .getHost(), parts, fShareFile.targetId, fShareFile.targetType);
        UserGetUploadPartSignProcessor processor = new UserGetUploadPartSignProcessor(signLoader);

        fileShareSteps.add(processor);
        UserGetUploadPartSignResponse partSignResponse = processor.execute();

        // Same mapping as in initFShareFile: a cancelled loader yields PAUSED or CANCELLED by
        // whichever flag is set.
        if (signLoader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }
            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }

        if (partSignResponse != null) {

            TRANSACTION_CODE result = TRANSACTION_CODE.SUCCESS;
            String strLog = "";

            switch (partSignResponse.resultCode) {
                case OK:
                    // OK is accepted only with one signature per requested part and a non-empty
                    // url.
                    if (partSignResponse.parts != null && !partSignResponse.parts.isEmpty() && signLoader.partList != null &&
                            signLoader.partList.size() == partSignResponse.parts.size() && !TextUtils.isEmpty(partSignResponse.url)) {
                        LogUtil.I(getTag(), "userUserUploadPartSign: Get User Part Sign Response. Success.");

                        // The upload url is the configured host followed by the returned path; it
                        // is stored on the file for uploadPart.
                        fShareFile.url = BosConfig.getHost() + partSignResponse.url;
                        // The result starts as SERVER_ERROR and becomes SUCCESS only if the first
                        // entry with this part's number has a non-empty sign; no match, or a match
                        // without a sign, keeps the error.
                        result = TRANSACTION_CODE.SERVER_ERROR;
                        strLog = "userUserUploadPartSign: Get User Part Sign Response. Success.";
                        // 只取第一个分片号匹配的签名
                        for (FShareSignResult partSign : partSignResponse.parts) {
                            if (fShareFilePart.getNum() == partSign.partNum) {
                                if (partSign.partSign != null && partSign.partSign.length() > 0) {
                                    result = TRANSACTION_CODE.SUCCESS;
                                    fShareFilePart.setSign(partSign.partSign);
                                    strLog = "userUserUploadPartSign: Save part sign: " + "partNum=" + fShareFilePart.getNum() + " " +
                                            "partSign:" + fShareFilePart.getSign();
                                    LogUtil.I(getTag(), strLog);
                                }
                                break;
                            }
                        }

                    } else {
                        result = TRANSACTION_CODE.SERVER_ERROR;
                        strLog = "userUserUploadPartSign: Get User Part Sign Response. Server error. " + partSignResponse
                                .resultCode.getCode();
                        LogUtil.E(getTag(), strLog);
                    }
                    break;
                case SEND_TIMEOUT:
                    result = TRANSACTION_CODE.TIMEOUT;
                    strLog = "userUserUploadPartSign: Get User Part Sign Response. Timeout. " + partSignResponse.resultCode.getCode();
                    LogUtil.E(getTag(), strLog);
                    break;
                case BDUSS_EXPIRE:
                    result = TRANSACTION_CODE.BDUSS_ERROR;
                    strLog = "userUserUploadPartSign: Get User Part Sign Response. BDUSS_EXPIRE. " + partSignResponse.resultCode
                            .getCode();
                    LogUtil.E(getTag(), strLog);
                    break;
                default:
                    result = TRANSACTION_CODE.SERVER_ERROR;
                    strLog = "userUserUploadPartSign: Get User Part Sign Response. Server error. " + partSignResponse.resultCode
                            .getCode();
                    LogUtil.E(getTag(), strLog);
                    break;
            }

            // Reported under step 3 whatever the code.
            reportFileShareResult(3, partSignResponse.resultCode, strLog, fShareFile.report, signLoader, processor);

            return result;
        } else {
            reportFileShareResult(3, FSHARE_RESP_CODE.ERROR, "get UserGetUploadPartSignResponse error", fShareFile.report, signLoader, processor);
            throw new FileTransactionNullPointerException(getTag() + " get UserGetUploadPartSignResponse error");
        }
    }

    @Override
    public void cancelAll() {
        // Cancels every registered processor and part request once when paused and again when
        // cancelled; with both flags set each gets cancel twice, and with neither set nothing is
        // cancelled.
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor processor : fileShareSteps) {
                    processor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable request : bosSteps) {
                    request.cancel();
                }
            }
        }
        if (isCancelled()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor processor : fileShareSteps) {
                    processor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable request : bosSteps) {
                    request.cancel();
                }
            }
        }
    }

    @Override
    public String getTag() {
        // Fixed tag used in log lines and exception messages.
        return "UserUploadMultipartFileTransaction";
    }

    /**
     * Maps the byte progress of one part onto whole-file percent and notifies listeners only when
     * that percent rises.
     */
    private class ProgressReporter implements ProgressListener {
        /**
         * Last percent sent; it starts at 0 for every new reporter, so the first positive value is
         * always passed on.
         */
        private int percent = 0;
        /**
         * Progress already done before this part, in per-mille of the whole file.
         */
        private final int startPer;
        /**
         * This part's weight, in the same units as totalPers.
         */
        private final int everyPer;
        /**
         * Sum of all part weights, for example 240 for the 12582912-byte file.
         */
        private final int totalPers;

        ProgressReporter(int percent, int startPer, int everyPer, int totalPers) {
            this.startPer = startPer;
            this.everyPer = everyPer;
            this.totalPers = totalPers;
        }

        @Override
        public void onProgress(long current, long total) {
            // Progress reported beyond the total is ignored.
            if (total < current) {
                return;
            }
            // Adds the done fraction of this part, scaled by its weight over the total, to the
            // start in per-mille, then drops to whole percent. Example: part 2 of the 240-weight
            // file at half done gives 1000*0.5*100/240 = 208, plus 416 makes 624, so 62.
            int processPer = (int) (1000L * current * everyPer / total / totalPers) + startPer;
            processPer = processPer / 10;
            // Only increases are sent, so listeners never see progress go backwards within a part.
            if (processPer > percent) {
                percent = processPer;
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
