/*
 * Uploads a local file to a group target in parts and keeps enough state in the databases for an
 * interrupted upload to resume. doTransaction sets the order: prepareFShareFile fills the shared
 * FShareFile, and initFile obtains or restores the server fileId, uploadId and url.
 * preparePartList then splits the file, and for each part not yet saved getUploadPartSign fetches
 * a sign and uploadPart sends the bytes. Finally completeMultipartUpload sends the etag of every
 * saved part. The request steps return PAUSED or CANCELLED when the transaction is paused or
 * cancelled, map server result codes to a TRANSACTION_CODE, and throw
 * FileTransactionNullPointerException on invalid inputs or a missing response. Each request is
 * registered in fileShareSteps or bosSteps so cancelAll can abort it while it blocks.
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
import com.baidu.hi.file.fileshare.FSHARE_FU_CODE;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.fileshare.FSharePartComplete;
import com.baidu.hi.file.fileshare.FShareSignPart;
import com.baidu.hi.file.fileshare.FShareSignResult;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.CompleteMultiUploadLoader;
import com.baidu.hi.file.fileshare.loader.InitMultiUploadLoader;
import com.baidu.hi.file.fileshare.loader.UploadPartSignLoader;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.fileshare.processor.GroupGetInitMultiUploadProcessor;
import com.baidu.hi.file.fileshare.processor.GroupGetUploadPartSignProcessor;
import com.baidu.hi.file.fileshare.processor.GroupSetCompleteMultipartUploadProcessor;
import com.baidu.hi.file.fileshare.response.CompleteMultiUploadResponse;
import com.baidu.hi.file.fileshare.response.InitMultiUploadResponse;
import com.baidu.hi.file.fileshare.response.UploadPartSignResponse;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class does upload file actions:
 * 1. Initialize multi upload task.
 * 2. Prepare parts list of the file.
 * 3. Loop the parts list and get sign and upload for each part.
 * 4. Complete upload.
 * 5. The file is fake uploaded if the md5 was matched with existed file.
 */
public class GroupUploadMultipartFileTransaction extends FileTransaction {

    /**
     * The one FShareFile the transaction works on; prepareFShareFile writes into it and returns
     * this same object, so each later step reads the fields set by the earlier ones and updates
     * them further.
     */
    private final FShareFile shareFile;

    /**
     * Constructor
     *
     * @param shareFile FShareFile.
     */
    GroupUploadMultipartFileTransaction(final FShareFile shareFile,final boolean isForward) {
        // Package-private, so transactions of this type are created from within
        // com.baidu.hi.file.transaction.
        this.shareFile = shareFile;
    }

    /**
     * The fixed tag is used for every log line and as the prefix of the exception messages thrown
     * here.
     */
    @Override
    public String getTag() {
        return "GroupUploadMultipartFileTransaction";
    }

    /**
     * Makes sure fShareFile has a server fileId, uploadId and url before any part is sent. A
     * stored record found by fileId, plus an existing local file, means resume and returns SUCCESS
     * without a request. Otherwise a new upload is initialised, which needs targetId > 0, a
     * non-empty name and hash and fileSize > 0, or the method throws. FAST_UPLOAD means the server
     * already has the content; doTransaction passes it straight out because it is not SUCCESS.
     */
    private TRANSACTION_CODE initFile(final FShareFile fShareFile) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // check fShareFile
        if (null == fShareFile || fShareFile.fileStatus == FILE_STATUS.FAILED) {
            return TRANSACTION_CODE.ERROR;
        }

        // 根据fileId获取对应uploadId和url
        if (!TextUtils.isEmpty(fShareFile.fileId)) {
            // A known fileId is rechecked against the stored record: with no record all three
            // fields become null, so a stale fileId falls through to a fresh init request instead
            // of a resume.
            FShareFile file = ShareFileDBUtil.getInstance().getByFileId(fShareFile.fileId);
            fShareFile.fileId = null == file ? null : file.fileId;
            fShareFile.uploadId = null == file ? null : file.uploadId;
            fShareFile.url = null == file ? null : file.url;
        }

        // All three are needed later: fileId and uploadId key the saved parts, and uploadPart
        // sends each part to url.
        if (!TextUtils.isEmpty(fShareFile.fileId) && !TextUtils.isEmpty(fShareFile.uploadId) &&
                !TextUtils.isEmpty(fShareFile.url)) {
            File file = new File(fShareFile.filePath);
            if (file.exists()) {
                // Resume: SUCCESS lets doTransaction upload the parts not yet saved for this fileId
                // and uploadId (none when every part is recorded) and then send the complete
                // request; no new init request is made.
                return TRANSACTION_CODE.SUCCESS;
            }
        }

        // new file, get new id
        if (fShareFile.targetId > 0 && fShareFile.fileName != null
                && fShareFile.fileName.length() > 0 && fShareFile.fileSize > 0 && fShareFile.fileHash != null
                && fShareFile.fileHash.length() > 0) {
            markStart();

            // The init request carries the local fileDbId, the target, and the name, size and MD5
            // hash computed in prepareFShareFile.
            final InitMultiUploadLoader loader = new InitMultiUploadLoader(fShareFile.fileDbId,
                    fShareFile.targetId, fShareFile.fileName, fShareFile.fileSize, fShareFile.fileHash);

            LogUtil.I(getTag(), "initFShareFile: " + loader.toString());

            // initFShareFile Processor for GroupGetMultiUploadFileLoader
            final GroupGetInitMultiUploadProcessor processor = new GroupGetInitMultiUploadProcessor(loader);
            // Registered before execute so that cancelAll, called while execute blocks, can cancel
            // this request.
            fileShareSteps.add(processor);

            // do execute loader and block current thread.
            final InitMultiUploadResponse response = processor.execute();

            // Cancel status
            if (loader.cancelled) {
                // Reached only when the loader reports cancellation; paused is checked before
                // cancelled, and if neither is set the code falls through and handles the response
                // as usual.
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                }
                if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
            }

            // Response handle
            String message;
            // ERROR is only a starting value; every switch branch assigns its own code.
            TRANSACTION_CODE code = TRANSACTION_CODE.ERROR;
            if (null != response) {
                LogUtil.I(getTag(), "initFShareFile: " + response.toString());
                switch (response.resultCode) {
                    case OK:
                        // Any fuCode other than FALSE means the server already has the file: only
                        // fid is taken, no uploadId or url is stored, and no parts are uploaded.
                        if (response.fuCode != FSHARE_FU_CODE.FALSE) {
                            // 秒传
                            fShareFile.report.setTransOpt(2);
                            fShareFile.fileId = response.fid;
                            message = "initFShareFile: Get Init Group FShare File Response. Fast upload "
                                    + response.resultCode.getCode();
                            LogUtil.I(getTag(), message);
                            code = TRANSACTION_CODE.FAST_UPLOAD;
                        } else if (TextUtils.isEmpty(response.fid) || TextUtils.isEmpty(response.uploadId)
                                || TextUtils.isEmpty(response.url)) {
                            // 服务器非秒传时，返回数据错误
                            message = "initFShareFile: Get Init Group FShare File Response. Server error "
                                    + response.resultCode.getCode();
                            LogUtil.E(getTag(), message);
                            code = TRANSACTION_CODE.SERVER_ERROR;
                        } else {
                            fShareFile.fileId = response.fid;
                            fShareFile.uploadId = response.uploadId;
                            // The returned url is appended to the BOS endpoint before it is saved,
                            // so uploadPart, which reloads url from the stored record, gets the
                            // full address.
                            fShareFile.url = BosConfig.getEndpoint() + response.url;
                            LogUtil.I(getTag(), "initFShareFile: Get Init Group FShare File Response."
                                    + response.toString());
                            message = "initFShareFile: Get Init Group FShare File Response. Success "
                                    + fShareFile.toString();
                            LogUtil.I(getTag(), message);

                            // save fileId,uploadId info into FShareFileDB
                            ShareFileDBUtil.getInstance().saveFile(fShareFile);

                            // The record has just been saved with fileId, uploadId and url before
                            // any part is sent, which is what lets a later run resume through
                            // getByFileId in initFile and uploadPart.
                            notifyStarted(fShareFile.fileId);

                            // 避免重复添加
                            if (TextUtils.isEmpty(fShareFile.fileId)
                                    || FileListDBUtil.getInstance().getByFid(fShareFile.fileId) == null) {
                                // fileId was just set from a non-empty fid, so here the lookup by
                                // fid alone decides whether a transfer list row is added. The row
                                // is tagged with this transaction's hashCode, the same value
                                // doTransaction writes through updateTransactionId on a later run.
                                FileDataBean dataBean = new FileDataBean();
                                dataBean.setGid(fShareFile.targetId);
                                dataBean.setFromImid(fShareFile.uploaderUid);
                                dataBean.setToImid(fShareFile.targetId);
                                dataBean.setFid(fShareFile.fileId);
                                dataBean.setStatus(1);
                                dataBean.setOpType(1);
                                dataBean.setPath(fShareFile.filePath);
                                dataBean.setName(fShareFile.fileName);
                                dataBean.setMd5(fShareFile.fileHash);
                                dataBean.setBmd5(fShareFile.fileExtra);
                                dataBean.setSourceType(fShareFile.sourceType);
                                dataBean.setTargetType(fShareFile.targetType);
                                dataBean.setTime(System.currentTimeMillis());
                                dataBean.setSize(fShareFile.fileSize);
                                dataBean.setOwnerUid(AccountManager.getInstance().getOwnerUid());
                                dataBean.setTransactionId(hashCode());
                                FileListDBUtil.getInstance().saveItem(dataBean);

                                // The new row is announced through the application event with the
                                // same data bean that was just saved.
                                HiApplication.getInstance().postEvent(new FileAddTransferingEvent(fShareFile.fileId, fShareFile.uploadUserName, fShareFile.fileSize,
                                        1, System.currentTimeMillis(),1,dataBean));

                            }

                            code = TRANSACTION_CODE.SUCCESS;
                        }
                        break;
                    case SEND_TIMEOUT:
                        message = "initFShareFile: Get Init Group FShare File Response. Timeout. "
                                + response.resultCode.getCode();
                        LogUtil.E(getTag(), message);
                        code = TRANSACTION_CODE.TIMEOUT;
                        break;
                    case BDUSS_ERROR:
                        message = "initFShareFile: BDUSS_EXPIRE. "
                                + response.resultCode.getCode();
                        LogUtil.I(getTag(), message);
                        code = TRANSACTION_CODE.BDUSS_ERROR;
                        break;
                    case NO_SPACE:
                        message = "initFShareFile: NO_SPACE. "
                                + response.resultCode.getCode();
                        LogUtil.I(getTag(), message);
                        code = TRANSACTION_CODE.NO_SPACE;
                        break;
                    default:
                        message = "initFShareFile: Get Init Group FShare File Response. Server error. "
                                + response.resultCode.getCode();
                        LogUtil.E(getTag(), message);
                        code = TRANSACTION_CODE.SERVER_ERROR;
                        break;
                }
                // Every response is reported with its result code and message before the code is
                // returned, whether it succeeded or not.
                reportFileShareResult(14,
                        response.resultCode, message, fShareFile.report, loader, processor);
                return code;
            } else {
                // Without a response there is no code to return: the failure is reported as ERROR
                // and the exception ends the transaction.
                reportFileShareResult(14,
                        FSHARE_RESP_CODE.ERROR, "get GroupGetInitMultiuploadResponse error", fShareFile.report, loader,
                        processor);
                throw new FileTransactionNullPointerException(getTag() + " get " +
                        "GroupGetInitMultiuploadResponse error");
            }
        }
        // Reached when there is nothing to resume and a field needed for a new init request is
        // missing, for example fileSize 0 after a failed digest in prepareFShareFile.
        throw new FileTransactionNullPointerException(getTag() + " init GroupGetInitMultiUploadLoader" +
                " error");
    }

    /**
     * Prepare file parts list
     *
     * @param fShareFile fShareFile for multiple parts upload
     * @return TRANSACTION_CODE
     */
    private TRANSACTION_CODE preparePartList(final FShareFile fShareFile) {
        // The part list is built only when none exists; a list already present is kept as it is,
        // including the fileId and uploadId already set on its parts.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // Initialize fShareFile list.
        if (null == fShareFile.partList || fShareFile.partList.isEmpty()) {

            // Each chunk supplies its part number, offset, size and MD5; a null result means the
            // file could not be split, and the run ends with PREPARE_PARTS_ERROR.
            List<BosFilePart> localPartList = FileDigestUtil.splitFileIntoChunks(new File(fShareFile.filePath));
            if (null != localPartList) {

                List<FShareFilePart> partList = new ArrayList<>();

                for (BosFilePart localPart : localPartList) {
                    FShareFilePart part = new FShareFilePart(localPart.getPartNumber());

                    // Tagging each part with the ids from initFile means a part saved in
                    // doTransaction carries the same fileId and uploadId that getMaxPartNum and
                    // getPartsByFileAndUpload query with.
                    part.setFileId(fShareFile.fileId);
                    part.setUploadId(fShareFile.uploadId);
                    // The chunk MD5 is sent as bmd5 in the sign request and again with the part
                    // upload.
                    part.setMd5(localPart.getMd5());
                    part.setStart(localPart.getPartStart());
                    part.setSize(localPart.getPartSize());

                    partList.add(part);
                }

                fShareFile.partList = partList;

                LogUtil.I(getTag(), "PrepareFSharePart: Init part list success.");
                return TRANSACTION_CODE.SUCCESS;
            }

            LogUtil.I(getTag(), "PrepareFSharePart: Can not get part list.");
            return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
        }

        LogUtil.I(getTag(), "PrepareFSharePart: Already has part list.");

        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * All parts uploaded, now send request to set multipart upload complete.
     *
     * @param fShareFile fShareFile for multiple parts upload
     * @return TRANSACTION_CODE
     */
    private TRANSACTION_CODE completeMultipartUpload(final FShareFile fShareFile) {
        // The complete request is built from the parts saved in the database, not from the
        // in-memory list. Only parts that reached FilePartDBUtil.save, in this run or an earlier
        // one, are listed, each with its etag and number.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        final List<FSharePartComplete> fShareParts = new ArrayList<>();

        // load part list from database.
        List<FShareFilePart> partListFromDb = FilePartDBUtil.getInstance().getPartsByFileAndUpload(
                fShareFile.fileId, fShareFile.uploadId);
        // partList is replaced by the database result, so the list built by preparePartList is not
        // used after this point.
        fShareFile.partList = partListFromDb;

        for (FShareFilePart part : fShareFile.partList) {
            FSharePartComplete fsPart = new FSharePartComplete();
            fsPart.eTag = part.getETag();
            fsPart.partNumber = part.getNum();

            fShareParts.add(fsPart);
        }

        // verify parts list and file.
        if (!fShareParts.isEmpty() && fShareFile.targetId > 0 && fShareFile.fileId != null
                && fShareFile.fileId.length() > 0 && fShareFile.uploadId != null
                && fShareFile.uploadId.length() > 0) {

            // The request is made only when at least one saved part exists and targetId, fileId
            // and uploadId are valid; otherwise the method throws below.
            markStart();

            // Create loader for complete upload.
            final CompleteMultiUploadLoader loader = new CompleteMultiUploadLoader(
                    fShareFile.fileDbId, fShareFile.targetId, fShareFile.fileId, fShareFile.uploadId, fShareParts);

            LogUtil.I(getTag(), "setGroupCompleteMultipartUpload: " + loader.toString());

            // Create processor for execute loader.
            final GroupSetCompleteMultipartUploadProcessor processor = new GroupSetCompleteMultipartUploadProcessor
                    (loader);
            // Registered so cancelAll can abort the complete request while execute blocks.
            fileShareSteps.add(processor);

            // do execute loader.
            final CompleteMultiUploadResponse response = processor.execute();

            // Cancel status.
            if (loader.cancelled) {
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                }
                if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
            }

            // Response handler.
            String message;
            TRANSACTION_CODE code = TRANSACTION_CODE.ERROR;
            // NO_SPACE has no case of its own here, unlike in initFile, and maps to SERVER_ERROR
            // through the default branch.
            if (null != response) {
                switch (response.resultCode) {
                    case OK:
                        message = "setGroupCompleteMultipartUpload: "
                                + " success. " + response.resultCode;
                        LogUtil.I(getTag(), message);
                        code = TRANSACTION_CODE.SUCCESS;
                        break;
                    case SEND_TIMEOUT:
                        message = "setGroupCompleteMultipartUpload: "
                                + " timeout. " + response.resultCode;
                        LogUtil.I(getTag(), message);
                        code = TRANSACTION_CODE.TIMEOUT;
                        break;
                    case BDUSS_ERROR:
                        message = "setGroupCompleteMultipartUpload. BDUSS_EXPIRE. "
                                + response.resultCode.getCode();
                        LogUtil.I(getTag(), message);
                        code = TRANSACTION_CODE.BDUSS_ERROR;
                        break;
                    default:
                        message = "setGroupCompleteMultipartUpload: "
                                + " server error. " + response.resultCode;
                        LogUtil.I(getTag(), message);
                        code = TRANSACTION_CODE.SERVER_ERROR;
                        break;
                }
                reportFileShareResult(7,
                        response.resultCode, message, fShareFile.report, loader, processor);
                return code;
            } else {
                reportFileShareResult(7,
                        FSHARE_RESP_CODE.ERROR, "get groupSetCompleteMultipartUploadResponse error", fShareFile
                                .report, loader, processor);
                throw new FileTransactionNullPointerException(getTag() +
                        "setGroupCompleteMultipartUpload: init groupSetCompleteMultipartUploadResponse error");
            }
        }

        // Reached when no part is saved for this fileId and uploadId, or when targetId, fileId or
        // uploadId is missing.
        throw new FileTransactionNullPointerException(getTag() + "setGroupCompleteMultipartUpload: init " +
                "GroupSetCompleteMultipartUploadLoader error");
    }

    /**
     * Get file prepare and generate fShareFile.
     *
     * @param filePath   The file to be uploaded.
     * @param targetId   The target id.
     * @param targetType The target type.
     * @return The fShareFile data for asynchronous upload.
     */
    private FShareFile prepareFShareFile(final String filePath, final long targetId, final int targetType) {
        //generate fShareFile
        final FShareFile fShareFile = this.shareFile;
        // No new object is created: the target, the uploader details from AccountManager and the
        // path-derived fields are written into this.shareFile, which doTransaction and the other
        // steps keep using.
        fShareFile.targetId = targetId;
        fShareFile.targetType = targetType;
        fShareFile.uploaderUid = AccountManager.getInstance().getUid();
        fShareFile.uploadUserName = AccountManager.getInstance().getUserName();
        fShareFile.fileName = FileUtil3.getFileName(filePath);
        fShareFile.filePath = filePath;
        // The file type is derived from the path's extension, and the name from the path itself.
        fShareFile.fileType = FileTypeHelper.getFileType(FileUtil3.getFileExtension(filePath));
        fShareFile.loadType = FILE_LOAD_TYPE.UPLOAD;
        fShareFile.fileId = this.shareFile.fileId;

        // Generate MD5 and BMD5
        File localFile = new File(filePath);
        // The digest is computed only for an existing file; if computeFileInfo returns null, hash
        // and size fall back to empty and zero, and a new init request in initFile then throws.
        if (localFile.exists()) {
            FileDigestUtil.FileDigestInfo fileDigestInfo = FileDigestUtil.computeFileInfo(filePath);
            fShareFile.fileHash = null == fileDigestInfo ? "" : fileDigestInfo.md5;
            fShareFile.fileExtra = null == fileDigestInfo ? "" : fileDigestInfo.bmd5;
            fShareFile.fileSize = null == fileDigestInfo ? 0 : fileDigestInfo.size;
            fShareFile.fileStatus = FILE_STATUS.PROCESSING;
        } else {
            // A missing file is marked FAILED; doTransaction also checks existence right after
            // this call and returns NOT_EXISTED.
            fShareFile.fileStatus = FILE_STATUS.FAILED;
        }

        LogUtil.I(getTag(), "Prepare FShare file: " + fShareFile.toString());

        return fShareFile;
    }

    /**
     * Get signs from server for the parts of the file.
     *
     * @param fShareFile fShareFile
     * @param part       The part for getting sign.
     * @return TRANSACTION_CODE
     */
    private TRANSACTION_CODE getUploadPartSign(final FShareFile fShareFile, final FShareFilePart part) {
        // Asks the server for the sign of a single part and stores it on the part for uploadPart.
        // A fileDbId of -1, a non-positive targetId or a missing fileId makes the method throw
        // instead of returning a code.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // Verify params for init loader.
        if (null != fShareFile && fShareFile.fileDbId != -1 && fShareFile.targetId > 0
                && fShareFile.fileId != null && fShareFile.fileId.length() > 0) {

            markStart();

            // Part info list.
            final List<FShareSignPart> partList = new ArrayList<>();
            // The request list always holds exactly one entry: this part's number, with its chunk
            // MD5 sent as bmd5.
            final FShareSignPart signPart = new FShareSignPart();
            signPart.partNum = part.getNum();
            signPart.bmd5 = part.getMd5();
            partList.add(signPart);

            // Create loader for uploading part.
            final UploadPartSignLoader loader = new UploadPartSignLoader(fShareFile.fileDbId,
                    fShareFile.targetId, fShareFile.fileId, BosConfig.getHost(), fShareFile.uploadId, partList);

            LogUtil.I(getTag(), "getGroupUploadPartSign: " + loader.toString());

            // Create processor for execute loader.
            final GroupGetUploadPartSignProcessor processor = new GroupGetUploadPartSignProcessor(loader);
            fileShareSteps.add(processor);

            // do execute loader.
            final UploadPartSignResponse response = processor.execute();

            // Canceled status.
            if (loader.cancelled) {
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                }
                if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
            }

            // start handle response
            String message;
            TRANSACTION_CODE code = TRANSACTION_CODE.ERROR;

            if (null != response) {
                switch (response.resultCode) {
                    case OK:
                        // A response is accepted only when its list has as many entries as the
                        // loader requested, which is one here.
                        if (response.partSignList != null && !response.partSignList.isEmpty() &&
                                loader.partRequestList != null && loader.partRequestList.size() == response.partSignList.size()) {
                            message = "getGroupUploadPartSign: Get Group FShare File Sign Response. Success.";
                            LogUtil.I(getTag(), message);

                            // SERVER_ERROR stays the result unless an entry matches the part
                            // number and holds a non-empty sign. For example, asking for part 4
                            // and receiving only an entry for part 5 returns SERVER_ERROR.
                            code = TRANSACTION_CODE.SERVER_ERROR;
                            for (FShareSignResult signResult : response.partSignList) {
                                if (part.getNum() == signResult.partNum) {
                                    if (signResult.partSign != null && signResult.partSign.length() > 0) {
                                        part.setSign(signResult.partSign);
                                        LogUtil.I(getTag(),
                                                "getGroupUploadPartSign: Save part sign: partNum=" + part.getNum());

                                        code = TRANSACTION_CODE.SUCCESS;

                                    }

                                    // The first entry with a matching number ends the search,
                                    // whether or not it held a sign.
                                    break; // Break the for loop for each signResult.
                                }
                            }
                        } else {
                            message = "getGroupUploadPartSign: Get Group FShare File Sign Response. Server error. "
                                    + response.resultCode.getCode();
                            LogUtil.E(getTag(), message);
                            code = TRANSACTION_CODE.SERVER_ERROR;
                        }
                        break;
                    case SEND_TIMEOUT:
                        message = "getGroupUploadPartSign: Get Group FShare File Sign Response. Timeout. "
                                + response.resultCode.getCode();
                        LogUtil.E(getTag(), message);
                        code = TRANSACTION_CODE.TIMEOUT;
                        break;
                    case BDUSS_ERROR:
                        message = "getGroupUploadPartSign: Get Group FShare File Sign Response. BDUSS_EXPIRE. "
                                + response.resultCode.getCode();
                        LogUtil.I(getTag(), message);
                        code = TRANSACTION_CODE.BDUSS_ERROR;
                        break;
                    default:
                        message = "getGroupUploadPartSign: Get Group FShare File Sign Response. Server error. "
                                + response.resultCode.getCode();
                        LogUtil.E(getTag(), message);
                        code = TRANSACTION_CODE.SERVER_ERROR;
                        break;
                }
                reportFileShareResult(3,
                        response.resultCode, message, fShareFile.report, loader, processor);
                return code;
            } else {
                reportFileShareResult(3,
                        FSHARE_RESP_CODE.ERROR, "get GroupGetUploadPartSignResponse error", fShareFile.report,
                        loader, processor);
                throw new FileTransactionNullPointerException(getTag() + " get GroupGetUploadPartSignResponse error");
            }
        }

        // Reached when fileDbId is -1, targetId is not positive, or fileId is missing.
        throw new FileTransactionNullPointerException(getTag() + "getGroupUploadSign: init " +
                "GroupGetUploadPartSignLoader error");
    }

    /**
     * A part upload listener.
     */
    private class PartUploadListener implements ProgressListener {
        /**
         * The share of the whole file, in tenths of a percent, already covered by earlier parts;
         * it is added to every reading for this part.
         */
        private final int milliOffset;
        /**
         * This part's weight in hundredths of a part: 100 for a full part, and less for a short
         * last part.
         */
        private final int partSize;
        /**
         * The sum of all part weights, for example 228 for a file of two full parts plus a last
         * part weighted 28.
         */
        private final int totalSize;
        /**
         * The highest percentage reported so far; only strictly higher values are passed on, so
         * the reported progress never goes back and repeated values are dropped.
         */
        private int percent = 0;

        PartUploadListener(final int percent, final int milliOffset, final int partSize, final int totalSize) {
            this.milliOffset = milliOffset;
            this.partSize = partSize;
            this.totalSize = totalSize;
        }

        @Override
        public void onProgress(final long bytesWritten, final long totalSize) {
            // The totalSize parameter holds the bytes of this request and hides the field, which
            // is read as this.totalSize; a reading with more bytes written than the total is
            // ignored.
            if (totalSize >= bytesWritten) {
                // Scales this part's byte fraction by its weight within the file, in tenths of a
                // percent, using long arithmetic before the int cast. Example: part 2 of the
                // 228-weight file, half sent, gives 1000 * 0.5 * 100 / 228 = 219, plus the offset
                // 438 gives 657, so 65 percent.
                final int milli = (int) (1000 * bytesWritten * partSize / totalSize / this.totalSize) + milliOffset;
                final int percent = milli / 10;
                if (percent > this.percent) {
                    this.percent = percent;
                    // The new value goes into the transaction's progress field and then to each
                    // non-null listener returned by getListeners.
                    progress = percent;
                    LogUtil.I(getTag(), "Upload Progress: " + percent);
                    if (null != getListeners()) {
                        for (FShareProgressListener item : getListeners()) {
                            if (null != item) {
                                item.onProgress(percent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Do upload FShareFile part, it working like:
     * 1. Create loader and processor
     * 2. start execute the loader
     * 3. break the execution when canceled
     * 4. receive the response
     * 5. handle the response
     *
     * @param fShareFile The FShareFile for multiple parts upload.
     * @param filePart   The part to be uploaded.
     * @return TRANSACTION_CODE
     */
    private TRANSACTION_CODE uploadPart(final FShareFile fShareFile, final FShareFilePart filePart) {
        // Sends one part's bytes to url with its sign and stores the returned etag on the part. It
        // needs a sign from getUploadPartSign and a stored record for fileId; any missing value
        // throws instead of returning a code.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        if (fShareFile.filePath != null && fShareFile.filePath.length() > 0) {
            final File file = new File(fShareFile.filePath);
            // url is reloaded from the stored record for every part; with no record it becomes
            // null and the check below fails.
            FShareFile ufile = ShareFileDBUtil.getInstance().getByFileId(fShareFile.fileId);
            fShareFile.url = null == ufile ? null : ufile.url;

            // Verify parameters
            if (file.exists() && fShareFile.url != null
                    && fShareFile.url.length() > 0 && fShareFile.uploadId != null && fShareFile.uploadId.length() > 0
                    && filePart.getNum() != -1 && filePart.getSize() > 0 && filePart.getStart() != -1
                    && filePart.getMd5() != null && filePart.getMd5().length() > 0 && filePart.getSign() != null
                    && filePart.getSign().length() > 0) {
                markStart();

                //1. Create loader
                final UploadPartLoader loader = new UploadPartLoader(file, fShareFile.url,
                        fShareFile.uploadId, filePart.getNum(), filePart.getSize(), filePart.getStart(),
                        filePart.getMd5(), filePart.getSign());
                LogUtil.I(getTag(), "startUploadFile: " + loader.toString());

                //2. Create processor
                final BosUploadRequest bosUploadRequest = new BosUploadRequest(loader);
                // Added to bosSteps so cancelAll can abort the transfer, and removed again once a
                // response has been handled.
                bosSteps.add(bosUploadRequest);

                // Progress is counted in hundredths of a part; the last part may be smaller.
                int partCount = (int) (fShareFile.fileSize / 5242880L);
                // partCount is fileSize divided by 5242880, rounded up. Example: a fileSize of
                // 12,000,000 gives 2 with remainder 1,514,240, so partCount is 3.
                if (fShareFile.fileSize % 5242880L != 0) {
                    partCount++;
                }
                int totalSize = 100;
                int lastPartSize = 100;
                int nowPartSize = 100;
                if (partCount > 1) {
                    // The last part's weight is its byte share of 5242880 in hundredths: 1,514,240
                    // * 100 / 5242880 = 28, so totalSize = 28 + 2 * 100 = 228. A zero remainder
                    // means the last part is full and weighs 100.
                    long lastPartBytes = fShareFile.fileSize % 5242880L;
                    if (lastPartBytes == 0) {
                        lastPartBytes = 5242880L;
                    }
                    lastPartSize = (int) (lastPartBytes * 100 / 5242880L);
                    totalSize = lastPartSize + (partCount - 1) * 100;
                }
                // The part whose number equals partCount is the last one and takes lastPartSize as
                // its weight; a single-part file keeps totalSize 100 and weight 100.
                if (partCount == filePart.getNum()) {
                    nowPartSize = lastPartSize;
                }

                //4. Do execute the loader and receive the response.

                int calcNumTmp = 0;

                // Parts are counted from 1 here, so the number of earlier parts is getNum() - 1;
                // part 0 is treated like part 1, with nothing before it.
                if (filePart.getNum() != 0) {
                    calcNumTmp = filePart.getNum() - 1;
                }

                // Example: part 3 of the 228-weight file has two full parts before it, so 2 *
                // 100000 / 228 = 877 tenths, and it starts at 87 percent.
                int milli = calcNumTmp * 100000 / totalSize;
                int percent = milli / 10;
                LogUtil.I(getTag(), "startUploadPart. totalPartsSize:" + totalSize + " nowPartSize:" + nowPartSize +
                        " percent:" + percent + " milli:" + milli);
                bosUploadRequest.setProgressListener(new PartUploadListener(percent, milli, nowPartSize, totalSize));

                //5. Handle response
                String message;
                final EtagResponse response = bosUploadRequest.execute();
                // Once execute returns, a paused or cancelled state takes precedence over whatever
                // response arrived.
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                } else if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
                if (null != response) {
                    TRANSACTION_CODE code = TRANSACTION_CODE.ERROR;
                    switch (response.responseCode) {
                        case SUCCESS:
                            // A SUCCESS without an etag counts as a server error, because
                            // completeMultipartUpload sends each saved part's etag.
                            if (null != response.etag && response.etag.length() > 0) {
                                filePart.setETag(response.etag);
                                LogUtil.I(getTag(), "startUploadFile: save etag: " + response.etag);
                                message = "startUploadFile: get response success. " + response.responseCode;
                                LogUtil.I(getTag(), message);
                                code = TRANSACTION_CODE.SUCCESS;
                            } else {
                                message = "startUploadFile: get response server error. " + response.responseCode;
                                LogUtil.I(getTag(), message);
                                code = TRANSACTION_CODE.SERVER_ERROR;
                            }
                            break;
                        case SEND_TIMEOUT:
                            message = "startUploadFile: get response timeout. " + response.responseCode;
                            LogUtil.I(getTag(), message);
                            code = TRANSACTION_CODE.TIMEOUT;
                            break;
                        default:
                            message = "startUploadFile: get response server error. " + response.responseCode;
                            LogUtil.I(getTag(), message);
                            code = TRANSACTION_CODE.SERVER_ERROR;
                            break;
                    }

                    reportBosResultWithType(true, response.responseCode, message,
                            fShareFile.report, loader, bosUploadRequest);

                    bosSteps.remove(bosUploadRequest);
                    return code;
                } else {
                    reportBosResultWithType(true, BOS_RESP_CODE.ERROR,
                            "startUploadFile: init BOSUploadPartResponse error", fShareFile.report, loader,
                            bosUploadRequest);
                    bosSteps.remove(bosUploadRequest);
                    throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init " +
                            "BOSUploadPartResponse error");
                }
            }
            // Reached when the file is gone, the reloaded url or the uploadId is empty, or the
            // part lacks a number, size, start, MD5 or sign.
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init BOSUploadPartLoader error");

        }
        // Reached when filePath is null or empty.
        throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init BOSUploadPartLoader error");
    }

    @Override
    public void cancelAll() {
        // Cancels every registered request, but only while the transaction is paused or cancelled;
        // in any other state the call does nothing, so one of those states must be set before
        // calling it.
        if (isPaused()) {
            if (null != fileShareSteps && fileShareSteps.size() > 0) {
                for (BaseProcessor processor : fileShareSteps) {
                    processor.cancel();
                }
            }
            if (null != bosSteps && bosSteps.size() > 0) {
                for (BosCancelable cancelable : bosSteps) {
                    cancelable.cancel();
                }
            }
        }
        if (isCancelled()) {
            if (null != fileShareSteps && fileShareSteps.size() > 0) {
                for (BaseProcessor processor : fileShareSteps) {
                    processor.cancel();
                }
            }
            if (null != bosSteps && bosSteps.size() > 0) {
                for (BosCancelable cancelable : bosSteps) {
                    cancelable.cancel();
                }
            }
        }
    }

    /**
     * 多文件上传：
     * 1. 初始化multi上传
     * 2. 准备分片列表
     * 3. 循环分片列表并获取签名进行文件分片上传
     * 4. 上传成功后调用complete请求，传入etag tag确认此文件
     *
     * @return TRANSACTION_CODE
     */
    @Override
    public TRANSACTION_CODE doTransaction() {

        // On a resumed run, the transfer list row saved earlier is pointed at this transaction's
        // hashCode, the same value initFile writes into a new row.
        if (!TextUtils.isEmpty(this.shareFile.fileId)) {
            FileListDBUtil.getInstance().updateTransactionId(this.shareFile.fileId, hashCode());
        }

        //Prepare FShare file to upload
        FShareFile fShareFile = prepareFShareFile(this.shareFile.filePath, this.shareFile.targetId,
                this.shareFile.targetType);
        // From here on fShareFile and this.shareFile are the same object; a missing file ends the
        // run before any request is made.
        if (!new File(fShareFile.filePath).exists()) {
            return TRANSACTION_CODE.NOT_EXISTED;
        }

        fillReportBase(false, fShareFile);

        //1. Prepare init multiple file upload loader
        TRANSACTION_CODE code = initFile(fShareFile);
        // Any code other than SUCCESS ends the run, including FAST_UPLOAD, which needs no parts
        // and no complete request.
        if (code != TRANSACTION_CODE.SUCCESS) {
            return code;
        }

        //2. Prepare part list
        code = preparePartList(fShareFile);
        if (code != TRANSACTION_CODE.SUCCESS) {
            return code;
        }

        // count is the highest part number already saved for this fileId and uploadId, and every
        // part numbered at most count is skipped. Example: with parts 1 to 3 saved, count is 3 and
        // uploading resumes at part 4.
        int count = FilePartDBUtil.getInstance().getMaxPartNum(fShareFile.fileId, fShareFile.uploadId);
        //3. Upload each part not yet uploaded.
        for (FShareFilePart part : fShareFile.partList) {
            if (part.getNum() < count + 1) {
                fShareFile.report.setTransOpt(5);
                continue;
            }

            //3.1 get sign
            code = getUploadPartSign(fShareFile, part);
            if (code != TRANSACTION_CODE.SUCCESS) {
                return code;
            }

            //3.2 upload file
            code = uploadPart(fShareFile, part);
            if (code != TRANSACTION_CODE.SUCCESS) {
                return code;
            }

            //3.3 add to upload file part db
            FilePartDBUtil.getInstance().save(part);
            // The part has just been saved, and only after its upload returned SUCCESS with an
            // etag, so saved parts are exactly the ones count skips on resume and
            // completeMultipartUpload sends. uploadedPartCount counts only the parts sent in this
            // run.
            fShareFile.uploadedPartCount++;
        }

        //5. Prepare complete multiple file upload function
        code = completeMultipartUpload(fShareFile);
        // After the loop, the complete request lists the saved parts from the database, and its
        // code becomes the transaction's result.
        if (code == TRANSACTION_CODE.SUCCESS) {
            return TRANSACTION_CODE.SUCCESS;
        }

        return code;
    }

}
