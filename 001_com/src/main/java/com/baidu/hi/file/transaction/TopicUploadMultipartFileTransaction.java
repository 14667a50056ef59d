/*
 * Uploads one local file to a topic target in several parts, keeping enough state in the database
 * that an interrupted upload can continue. doTransaction sets the order: prepareFile fills the
 * shared FShareFile from the path and the current account, and initFile either reuses the file id,
 * upload id and URL already stored or asks the server for them. preparePartList then splits the
 * file, and each part not yet recorded gets a sign, is uploaded and is saved before
 * completeMultipartUpload sends the stored part tags. Every request is added to the inherited
 * fileShareSteps or bosSteps lists, which cancelAll walks to stop work in flight.
 * UploadProgressListener turns each part's byte callbacks into an overall percentage for progress
 * and the listeners.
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
import com.baidu.hi.file.db.FilePartDBUtil;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.db.ShareFileDBUtil;
import com.baidu.hi.file.fileshare.FSHARE_FU_CODE;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.fileshare.FSharePartComplete;
import com.baidu.hi.file.fileshare.FShareSignPart;
import com.baidu.hi.file.fileshare.FShareSignResult;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.TopicGetInitMultiUploadLoader;
import com.baidu.hi.file.fileshare.loader.TopicGetUploadPartSignLoader;
import com.baidu.hi.file.fileshare.loader.TopicSetCompleteMultipartUploadLoader;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.fileshare.processor.TopicGetInitMultiUploadProcessor;
import com.baidu.hi.file.fileshare.processor.TopicGetUploadPartSignProcessor;
import com.baidu.hi.file.fileshare.processor.TopicSetCompleteMultipartUploadProcessor;
import com.baidu.hi.file.fileshare.response.TopicGetInitMultiUploadResponse;
import com.baidu.hi.file.fileshare.response.TopicGetUploadPartSignResponse;
import com.baidu.hi.file.fileshare.response.TopicSetCompleteMultipartUploadResponse;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName:TopicUploadMultipartFileTransaction
 */
public class TopicUploadMultipartFileTransaction extends FileTransaction {
    /**
     * The one file object this transaction works on; prepareFile writes into it and returns it, so
     * every step of doTransaction reads and writes this same instance, including the ids and the
     * part list carried from step to step.
     */
    private final FShareFile shareFile;

    public TopicUploadMultipartFileTransaction(FShareFile file, boolean resume) {
        super();
        shareFile = file;
    }

    /**
     * 初始化fShareFile
     * 获取 fid、url
     *
     * @param file File to upload.
     */
    private TRANSACTION_CODE initFile(FShareFile file) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // prepareFile marks the file FAILED when its path does not exist, so such a file stops
        // here with ERROR.
        if (file == null || file.fileStatus == FILE_STATUS.FAILED) {
            return TRANSACTION_CODE.ERROR;
        }
        // check exist fid and url
        if (!TextUtils.isEmpty(file.fileId)) {
            // A file id alone is not relied on: the id, upload id and URL are all reloaded from
            // the stored record, and when there is no record all three become null, so the init
            // request below is sent afresh.
            FShareFile dbFile = ShareFileDBUtil.getInstance().getByFileId(file.fileId);
            file.fileId = dbFile == null ? null : dbFile.fileId;
            file.uploadId = dbFile == null ? null : dbFile.uploadId;
            file.url = dbFile == null ? null : dbFile.url;
        }
        // Resuming needs all three stored values and the local file; if any of them is missing the
        // code falls through and asks the server again.
        if (!TextUtils.isEmpty(file.fileId) && !TextUtils.isEmpty(file.uploadId) && !TextUtils.isEmpty(file.url)) {
            File ioFile = new File(file.filePath);
            if (ioFile.exists()) {
                // Resume: doTransaction uploads the parts not yet saved (none when every part is
                // recorded) and then sends the complete request.
                return TRANSACTION_CODE.SUCCESS;
            }
        }
        // A fresh init needs target, name, size and hash; a zero size or empty hash, which
        // prepareFile leaves when the digest cannot be computed, ends in an exception rather than
        // a result code.
        if (file.targetId <= 0L
                || file.fileName == null || file.fileName.length() <= 0
                || file.fileSize <= 0L
                || file.fileHash == null || file.fileHash.length() <= 0
        ) {
            throw new FileTransactionNullPointerException(getTag() + " init TopicGetInitMultiUploadLoader error");
        }
        markStart();
        // Step1 : init topic fshare file
        TopicGetInitMultiUploadLoader loader = new TopicGetInitMultiUploadLoader(
                file.fileDbId,
                file.targetId,
                file.fileName,
                file.fileSize,
                file.fileHash
        );
        LogUtil.I(getTag(), "initFShareFile: " + loader.toString());
        TopicGetInitMultiUploadProcessor processor = new TopicGetInitMultiUploadProcessor(loader);
        fileShareSteps.add(processor);
        TopicGetInitMultiUploadResponse response = processor.execute();
        // A cancelled loader is mapped to PAUSED or CANCELLED by the transaction flags; if neither
        // flag is set the code goes on and handles whatever response came back.
        if (loader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            } else if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }
        if (response != null) {
            LogUtil.I(getTag(), "initFShareFile: " + response.toString());
            TRANSACTION_CODE code = TRANSACTION_CODE.SERVER_ERROR;
            String detail = "";
            // BDUSS_ERROR, NO_SPACE and SEND_TIMEOUT keep their own codes; any other result code
            // becomes SERVER_ERROR.
            switch (response.resultCode) {
                case OK:
                    // Any fuCode other than FALSE is treated as fast upload: only the file id is
                    // taken, the report's transfer option is set to 2, nothing is saved, and
                    // FAST_UPLOAD makes doTransaction skip all part steps and return that code.
                    if (response.fuCode != FSHARE_FU_CODE.FALSE) {
                        file.report.setTransOpt(2);
                        file.fileId = response.fid;
                        code = TRANSACTION_CODE.FAST_UPLOAD;
                        detail = "initFShareFile: Get Init Topic FShare File Response. Fast upload " + response.resultCode.getCode();
                        LogUtil.I(getTag(), detail);
                    } else {
                        // A normal init must return a file id, an upload id and a relative URL;
                        // the URL is stored with the BOS endpoint prefixed, and a missing value
                        // gives SERVER_ERROR even though the result code was OK.
                        if (response.fid != null && response.fid.length() > 0
                                && response.uploadId != null && response.uploadId.length() > 0
                                && response.url != null && response.url.length() > 0
                        ) {
                            file.fileId = response.fid;
                            file.uploadId = response.uploadId;
                            file.url = BosConfig.getEndpoint() + response.url;
                            LogUtil.I(getTag(), "initFShareFile: Get Init Topic FShare File Response."
                                    + response.toString());
                            detail = "initFShareFile: Get Init Topic FShare File Response. Success " + file.toString();
                            LogUtil.I(getTag(), detail);
                            // Save to db.
                            ShareFileDBUtil.getInstance().saveFile(file);
                            notifyStarted(file.fileId);
                            //这里还要判断一下当前fid是否已经开始在上传了，如果开始在上传了，那么不在file_list表中写入数据
                            if (TextUtils.isEmpty(file.fileId)
                                || FileListDBUtil.getInstance().getByFid(file.fileId) == null) {
                                FileDataBean fileDataBean = new FileDataBean();
                                fileDataBean.setGid(file.targetId);
                                fileDataBean.setFromImid(file.uploaderUid);
                                fileDataBean.setToImid(file.targetId);
                                fileDataBean.setFid(file.fileId);
                                fileDataBean.setStatus(1);
                                fileDataBean.setSourceType(1);
                                fileDataBean.setPath(file.filePath);
                                fileDataBean.setName(file.fileName);
                                fileDataBean.setMd5(file.fileHash);
                                fileDataBean.setBmd5(file.fileExtra);
                                fileDataBean.setExtraInfo(file.extraInfo);
                                fileDataBean.setTargetType(file.targetType);
                                fileDataBean.setTime(System.currentTimeMillis());
                                fileDataBean.setSize(file.fileSize);
                                fileDataBean.setUploadUserName(AccountManager.getInstance().getUserName());
                                // doTransaction writes the same hashCode into an existing row,
                                // tying the file_list row to whichever transaction is currently
                                // moving the file.
                                fileDataBean.setTransactionId(hashCode());
                                FileListDBUtil.getInstance().saveItem(fileDataBean);

                                //添加一个event通知正在传输页面有新文件加入
                                HiApplication.getInstance().postEvent(new FileAddTransferingEvent(file.fileId, file.uploadUserName,
                                        file.fileSize, 1,
                                        System.currentTimeMillis(),
                                        1, fileDataBean));
                            }
                            code = TRANSACTION_CODE.SUCCESS;
                        } else {
                            code = TRANSACTION_CODE.SERVER_ERROR;
                            detail = "initFShareFile: Get Init Topic FShare File Response. Server error " + response.resultCode.getCode();
                            LogUtil.E(getTag(), detail);
                        }
                    }
                    break;
                case SEND_TIMEOUT:
                    code = TRANSACTION_CODE.TIMEOUT;
                    detail = "initFShareFile: Get Init Topic FShare File Response. Timeout. " + response.resultCode.getCode();
                    LogUtil.E(getTag(), detail);
                    break;
                case BDUSS_ERROR:
                    code = TRANSACTION_CODE.BDUSS_ERROR;
                    detail = "initFShareFile: Get Init Topic FShare File Response. BDUSS_EXPIRE. " + response.resultCode.getCode();
                    LogUtil.I(getTag(), detail);
                    break;
                case NO_SPACE:
                    code = TRANSACTION_CODE.NO_SPACE;
                    detail = "initFShareFile: Get Init Topic FShare File Response. BDUSS_EXPIRE. " + response.resultCode.getCode();
                    LogUtil.I(getTag(), detail);
                    break;
                default:
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    detail = "initFShareFile: Get Init Topic FShare File Response. Server error. " + response.resultCode.getCode();
                    LogUtil.E(getTag(), detail);
                    break;
            }
            // Each outcome with a response is reported under step type 14 before its code is
            // returned; a null response is reported as ERROR and then thrown as an exception.
            reportFileShareResult(14, response.resultCode, detail, file.report, loader, processor);
            return code;
        }
        reportFileShareResult(14, FSHARE_RESP_CODE.ERROR, "get TopicGetInitMultiuploadResponse error", file.report, loader, processor);
        throw new FileTransactionNullPointerException(getTag() + " get TopicGetInitMultiuploadResponse error");
    }

    /**
     * PrepareFSharePart,拆分上传块
     * 开始多块上传之前
     *
     * @param file File to upload.
     */
    private TRANSACTION_CODE preparePartList(FShareFile file) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // An existing part list is reused as it is; only when there is none is the file split.
        if (file.partList != null && !file.partList.isEmpty()) {
            LogUtil.I(getTag(), "PrepareFSharePart: Already has part list." );
            return TRANSACTION_CODE.SUCCESS;
        }
        // Each chunk becomes an FShareFilePart carrying the current file id and upload id plus its
        // number, MD5, start offset and size, which fetchPartSign and uploadPart read later; a
        // null split result gives PREPARE_PARTS_ERROR.
        List<BosFilePart> baiduParts = FileDigestUtil.splitFileIntoChunks(new File(file.filePath));
        if (baiduParts != null) {
            List<FShareFilePart> parts = new ArrayList<>();
            for (BosFilePart part : baiduParts) {
                FShareFilePart shareFilePart = new FShareFilePart(part.getPartNumber());
                shareFilePart.setFileId(file.fileId);
                shareFilePart.setUploadId(file.uploadId);
                shareFilePart.setMd5(part.getMd5());
                shareFilePart.setStart(part.getPartStart());
                shareFilePart.setSize(part.getPartSize());
                parts.add(shareFilePart);
            }
            file.partList = parts;
            LogUtil.I(getTag(), "PrepareFSharePart: Init part list success.");
            return TRANSACTION_CODE.SUCCESS;
        } else {
            LogUtil.I(getTag(), "PrepareFSharePart: Can not get part list.");

            return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
        }
    }

    /**
     * completeMultipartUpload,执行分片上传完成请求
     *
     * @param file File to upload.
     */
    private TRANSACTION_CODE completeMultipartUpload(FShareFile file) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        List<FSharePartComplete> parts = new ArrayList<>();
        // The part list is replaced by the parts stored in the database for this file id and
        // upload id, so parts saved by earlier runs are included with those saved in this run;
        // each contributes its ETag and number.
        file.partList = FilePartDBUtil.getInstance().getPartsByFileAndUpload(file.fileId, file.uploadId);
        for (FShareFilePart part : file.partList) {
            FSharePartComplete shareFilePart = new FSharePartComplete();
            shareFilePart.eTag = part.getETag();
            shareFilePart.partNumber = part.getNum();
            parts.add(shareFilePart);
        }
        // No stored parts, or a missing target or id, raise an exception instead of returning a
        // code.
        if (parts.isEmpty()
                || file.targetId <= 0L
                || file.fileId == null || file.fileId.length() <= 0
                || file.uploadId == null || file.uploadId.length() <= 0
        ) {
            throw new FileTransactionNullPointerException(getTag() + "setTopicCompleteMultipartUpload: init tpoicSetCompleteMultipartUploadLoader error");
        }

        markStart();
        // Step5 : completeMultipartUpload.
        TopicSetCompleteMultipartUploadLoader loader = new TopicSetCompleteMultipartUploadLoader(
                file.fileDbId,
                file.targetId,
                file.fileId,
                file.uploadId,
                parts
        );
        LogUtil.I(getTag(), "setTopicCompleteMultipartUpload: " + loader.toString());
        TopicSetCompleteMultipartUploadProcessor processor = new TopicSetCompleteMultipartUploadProcessor(loader);
        fileShareSteps.add(processor);

        TopicSetCompleteMultipartUploadResponse response = processor.execute();
        if (loader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            } else if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }
        if (response != null) {
            TRANSACTION_CODE code = TRANSACTION_CODE.SERVER_ERROR;
            String detail = "";
            // Only OK counts as success; timeouts and expired login keep their own codes, every
            // other result becomes SERVER_ERROR, and all are reported under step type 7.
            switch (response.resultCode) {
                case OK:
                    detail = "setTopicCompleteMultipartUpload:  success. " + response.resultCode;
                    LogUtil.I(getTag(), detail);
                    code = TRANSACTION_CODE.SUCCESS;
                    break;
                case SEND_TIMEOUT:
                    detail = "setTopicCompleteMultipartUpload:  timeout. " + response.resultCode;
                    LogUtil.I(getTag(), detail);
                    code = TRANSACTION_CODE.TIMEOUT;
                    break;
                case BDUSS_ERROR:
                    detail = "setTopicCompleteMultipartUpload: BDUSS_EXPIRE. " + response.resultCode.getCode();
                    LogUtil.I(getTag(), detail);
                    code = TRANSACTION_CODE.BDUSS_ERROR;
                    break;
                default:
                    detail = "setTopicCompleteMultipartUpload:  server error. " + response.resultCode;
                    LogUtil.I(getTag(), detail);
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }
            reportFileShareResult(7, response.resultCode, detail, file.report, loader, processor);
            return code;
        }
        reportFileShareResult(7, FSHARE_RESP_CODE.ERROR, "get opicSetCompleteMultipartUploadResponse error", file.report, loader, processor);
        throw new FileTransactionNullPointerException(getTag() + "setTopicCompleteMultipartUpload: init topicSetCompleteMultipartUploadResponse error");
    }

    /***
     * 放入fShareFile信息
     * @param filePath filepath
     * @param targetId 团队id
     * @param targetType 目标类型
     * @return FShareFile
     */
    private FShareFile prepareFile(String filePath, long targetId, int targetType) {
        // The fields are written into shareFile itself, so the object returned is the same
        // instance the transaction holds.
        FShareFile file = shareFile;
        file.targetId = targetId;
        file.targetType = targetType;
        file.uploaderUid = AccountManager.getInstance().getUid();
        file.uploadUserName = AccountManager.getInstance().getNickname();
        // This assignment overwrites the nickname set just before, so uploadUserName ends as the
        // account's user name.
        file.uploadUserName = AccountManager.getInstance().getUserName();

        file.fileName = FileUtil3.getFileName(filePath);
        file.filePath = filePath;
        file.fileType = FileTypeHelper.getFileType(FileUtil3.getFileExtension(filePath));
        file.loadType = FILE_LOAD_TYPE.UPLOAD;
        file.fileId = shareFile.fileId;

        File ioFile = new File(filePath);
        // When the file exists its MD5, bmd5 and size come from one digest pass; if that pass
        // returns null the hash is empty and the size zero, which initFile rejects with an
        // exception unless the stored record lets it resume.
        if (ioFile.exists()) {
            FileDigestUtil.FileDigestInfo fileDigestInfo = FileDigestUtil.computeFileInfo(filePath);
            file.fileHash = fileDigestInfo != null ? fileDigestInfo.md5 : "";
            file.fileExtra = fileDigestInfo != null ? fileDigestInfo.bmd5 : "";
            file.fileSize = fileDigestInfo != null ? fileDigestInfo.size : 0;
            file.fileStatus = FILE_STATUS.PROCESSING;
        } else {
            // A missing file is only marked FAILED here; doTransaction checks existence itself
            // right after and returns NOT_EXISTED.
            file.fileStatus = FILE_STATUS.FAILED;
        }
        LogUtil.I(getTag(), "Prepare FShare file: " + file.toString());
        return file;
    }

    /**
     * 上传单个分片
     *
     * @param file File to upload.
     * @param part FShareFilePart to upload.
     */
    private TRANSACTION_CODE uploadPart(FShareFile file, FShareFilePart part) {

        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        if (file.filePath == null || file.filePath.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init BOSUploadPartLoader error");
        }

        File ioFile = new File(file.filePath);

        //在这里实时取到最新的shareFile对象，用fid去匹配
        FShareFile dbFile = ShareFileDBUtil.getInstance().getByFileId(file.fileId);
        // The URL is re-read from the stored record for this file id on every part rather than
        // kept from initFile; with no record it becomes null and the check below throws.
        file.url = dbFile == null ? null : dbFile.url;

        // Besides the local file and ids, the part must have a number, start, size, MD5 and the
        // sign set by fetchPartSign; -1 is treated as an unset number or start.
        if (!ioFile.exists()
                || file.url == null || file.url.length() <= 0
                || file.uploadId == null || file.uploadId.length() <= 0
                || part.getNum() == -1
                || part.getSize() <= 0
                || part.getStart() == -1
                || part.getMd5() == null || part.getMd5().length() <= 0
                || part.getSign() == null || part.getSign().length() <= 0
        ) {
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init BOSUploadPartLoader error");
        }
        markStart();
        // Step4 : start upload.
        UploadPartLoader loader = new UploadPartLoader(
                ioFile,
                file.url,
                file.uploadId,
                part.getNum(),
                part.getSize(),
                part.getStart(),
                part.getMd5(),
                part.getSign()
        );
        LogUtil.I(getTag(), "startUploadFile: " + loader.toString());
        BosUploadRequest request = new BosUploadRequest(loader);
        // The request sits in bosSteps while it runs so cancelAll can stop it, and it is removed
        // again once execute has returned and the result is reported.
        bosSteps.add(request);
        // Progress weights assume parts of 5242880 bytes, so totalPart is the size divided by
        // that, rounded up; a file of 2 × 5242880 + 2097152 bytes gives 3 parts.
        int totalPart = (int) (file.fileSize / 5242880L);
        if (file.fileSize % 5242880L != 0) {
            totalPart++;
        }

        int totalPartsSize = 100;
        int lastPartSize = 100;
        int nowPartSize = 100;
        // With more than one part, every full part weighs 100 and the last weighs its share of a
        // full part: in the 3-part example the remainder 2097152 gives lastPartSize 40 and
        // totalPartsSize 200 + 40 = 240, while a remainder of zero counts as a full part.
        if (totalPart > 1) {
            long lastPart = file.fileSize % 5242880L;
            lastPart = lastPart == 0 ? 5242880L : lastPart;
            lastPartSize = (int) (lastPart * 100 / 5242880L);
            totalPartsSize = (100 * (totalPart - 1)) + lastPartSize;
        }
        // nowPartSize, the weight of the part being sent, stays 100 unless this is the last part
        // number; a one-part file weighs 100 out of 100.
        if (totalPart == part.getNum()) {
            nowPartSize = lastPartSize;
        }

        // Progress before this part counts the parts ahead of it, and part 0 is treated like part
        // 1. With the example above, part 2 gives partsBefore = 1 and milliBase = 100000/240 = 416,
        // which is 41 percent.
        int partsBefore = part.getNum() == 0 ? 0 : part.getNum() - 1;
        int milliBase = (100000 * partsBefore) / totalPartsSize;

        int base = milliBase / 10;
        LogUtil.I(getTag(), "startUploadPart. totalPartsSize:" + totalPartsSize + " nowPartSize:" + nowPartSize + " percent:" + base + " milli:" + milliBase);

        // Each part gets a new listener whose percent starts at 0, so its first callback is
        // compared against 0 rather than the percent the previous part reached.
        ProgressListener listener = new UploadProgressListener(base, milliBase, nowPartSize, totalPartsSize);
        request.setProgressListener(listener);

        EtagResponse response = request.execute();
        // Pause and cancel are checked straight after execute, not through the loader: a part that
        // finished but was paused meanwhile returns PAUSED without storing its ETag, so it is not
        // saved and is sent again on the next run.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        } else if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        if (response != null) {
            TRANSACTION_CODE code = TRANSACTION_CODE.SERVER_ERROR;
            String detail = "";
            switch (response.responseCode) {
                case SUCCESS:
                    // Success also needs a non-empty ETag; it is kept on the part, doTransaction
                    // saves the part, and completeMultipartUpload later reads it back from the
                    // database.
                    if (response.etag != null && response.etag.length() > 0) {
                        part.setETag(response.etag);
                        LogUtil.I(getTag(), "startUploadFile: save etag: " + response.etag);

                        detail = "startUploadFile: get response success. " + response.responseCode;
                        LogUtil.I(getTag(), detail);

                        code = TRANSACTION_CODE.SUCCESS;
                    } else {
                        detail = "startUploadFile: get response server error. " + response.responseCode;
                        LogUtil.I(getTag(), detail);

                        code = TRANSACTION_CODE.SERVER_ERROR;
                    }
                    break;
                case SEND_TIMEOUT:
                    detail = "startUploadFile: get response timeout. " + response.responseCode;
                    LogUtil.I(getTag(), detail);

                    code = TRANSACTION_CODE.TIMEOUT;
                    break;
                default:
                    detail = "startUploadFile: get response server error. " + response.responseCode;
                    LogUtil.I(getTag(), detail);

                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }

            //bos 信息上报
            reportBosResultWithType(true, response.responseCode,
                    detail, file.report, loader, request);
            bosSteps.remove(request);
            return code;
        } else {
            //bos 信息上报
            reportBosResultWithType(true, BOS_RESP_CODE.ERROR,
                    "startUploadFile: init BOSUploadPartResponse error", file.report, loader, request);
            bosSteps.remove(request);
            throw new FileTransactionNullPointerException(getTag() + "startUploadFile: init BOSUploadPartResponse error");
        }

    }

    /**
     * Fetch the part upload sign of topic.
     *
     * @param file File to upload.
     */
    private TRANSACTION_CODE fetchPartSign(FShareFile file, FShareFilePart part) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }

        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        if (file == null
                || file.fileDbId == -1
                || file.targetId <= 0L
                || file.fileId == null || file.fileId.length() <= 0
        ) {
            throw new FileTransactionNullPointerException(
                    getTag() + "getTopicUploadSign: init TopicGetUploadPartSignLoader error");
        }
        markStart();

        // Signs are requested for just this part: the request list holds a single entry with its
        // number and its MD5 as bmd5.
        List<FShareSignPart> signParts = new ArrayList<>();
        FShareSignPart signPart = new FShareSignPart();
        signPart.partNum = part.getNum();
        signPart.bmd5 = part.getMd5();
        signParts.add(signPart);

        TopicGetUploadPartSignLoader loader = new TopicGetUploadPartSignLoader(
                file.fileDbId,
                file.targetId,
                file.fileId,
                BosConfig.getHost(),
                file.uploadId,
                signParts
        );
        LogUtil.I(getTag(), "getTopicUploadPartSign: " + loader.toString());
        TopicGetUploadPartSignProcessor processor = new TopicGetUploadPartSignProcessor(loader);
        fileShareSteps.add(processor);
        TopicGetUploadPartSignResponse response = processor.execute();
        if (loader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            } else if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }
        if (response != null) {
            TRANSACTION_CODE code = TRANSACTION_CODE.SERVER_ERROR;
            String detail = "";

            switch (response.resultCode) {
                case OK:
                    // OK is only usable when the response list is non-empty and has as many
                    // entries as the loader's partRequestList.
                    if (response.partSignList != null && !response.partSignList.isEmpty()
                            && loader.partRequestList != null && loader.partRequestList.size() == response.partSignList.size()
                    ) {
                        LogUtil.I(getTag(), "getTopicUploadPartSign: Get Topic FShare File Sign Response. Success.");

                        // The code stays SERVER_ERROR unless the first entry with this part's
                        // number carries a non-empty sign; only then is the sign stored on the
                        // part and SUCCESS returned.
                        code = TRANSACTION_CODE.SERVER_ERROR;
                        detail = "getTopicUploadPartSign: Get Topic FShare File Sign Response. Success.";
                        for (FShareSignResult pSign : response.partSignList) {
                            if (part.getNum() == pSign.partNum) {
                                if (pSign.partSign != null && pSign.partSign.length() > 0) {
                                    part.setSign(pSign.partSign);
                                    detail = "getTopicUploadPartSign: Save part sign: partNum=" + part.getNum() + " partSign:" + part.getSign();
                                    LogUtil.I(getTag(), detail);

                                    code = TRANSACTION_CODE.SUCCESS;
                                }
                                break;
                            }
                        }

                    } else {
                        detail = "getTopicUploadPartSign: Get Topic FShare File Sign Response. Server error. " + response.resultCode.getCode();
                        LogUtil.E(getTag(), detail);

                        code = TRANSACTION_CODE.SERVER_ERROR;
                    }
                    break;
                case SEND_TIMEOUT:
                    detail = "getTopicUploadPartSign: Get Topic FShare File Sign Response. Timeout. " + response.resultCode.getCode();
                    LogUtil.E(getTag(), detail);

                    code = TRANSACTION_CODE.TIMEOUT;
                    break;
                case BDUSS_ERROR:
                    detail = "getTopicUploadPartSign: Get Topic FShare File Sign Response. BDUSS_EXPIRE. "
                            + response.resultCode.getCode();
                    LogUtil.I(getTag(), detail);

                    code = TRANSACTION_CODE.BDUSS_ERROR;
                    break;
                default:
                    detail = "getTopicUploadPartSign: Get Topic FShare File Sign Response. Server error. " + response.resultCode.getCode();
                    LogUtil.E(getTag(), detail);

                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }
            // Results are reported under step type 3; a null response is reported as ERROR and
            // then thrown.
            reportFileShareResult(3, response.resultCode, detail, file.report, loader, processor);
            return code;
        }
        reportFileShareResult(3, FSHARE_RESP_CODE.ERROR, "get TopicGetUploadPartSignResponse error", file.report, loader, processor);
        throw new FileTransactionNullPointerException(getTag() + " get TopicGetUploadPartSignResponse error");
    }

    @Override
    public void cancelAll() {
        // The same cancellation runs when the transaction is paused and when it is cancelled:
        // every processor in fileShareSteps and every request still in bosSteps gets cancel. In
        // any other state nothing is cancelled.
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor task : fileShareSteps) {
                    task.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable cancelable : bosSteps) {
                    cancelable.cancel();
                }
            }
        }
        if (isCancelled()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor task : fileShareSteps) {
                    task.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable cancelable : bosSteps) {
                    cancelable.cancel();
                }
            }
        }
    }

    @Override
    public TRANSACTION_CODE doTransaction() {
        // Bind the existing file record to this transaction.
        if (!TextUtils.isEmpty(shareFile.fileId)) {
            FileListDBUtil.getInstance().updateTransactionId(shareFile.fileId, hashCode());
        }

        // prepareFile fills and returns shareFile itself, using the path, target and type it
        // already holds.
        FShareFile file = prepareFile(shareFile.filePath, shareFile.targetId, shareFile.targetType);

        // NOT_EXISTED is returned before any request is made or report data is filled.
        if (!new File(file.filePath).exists()) {
            return TRANSACTION_CODE.NOT_EXISTED;
        }
        fillReportBase(false, file);
        // Step1 : init.
        TRANSACTION_CODE code = initFile(file);
        // Only SUCCESS from init goes on; FAST_UPLOAD and every error, pause or cancel code are
        // returned as they are.
        if (code == TRANSACTION_CODE.SUCCESS) {
            // Step2 : prepare part list.
            code = preparePartList(file);
            if (code == TRANSACTION_CODE.SUCCESS) {
                //已经完成的分片个数
                int maxPartNum = FilePartDBUtil.getInstance().getMaxPartNum(file.fileId, file.uploadId);
                for (FShareFilePart part : file.partList) {
                    if (part.getNum() < (maxPartNum + 1)) {
                        file.report.setTransOpt(5);
                        continue;
                    }

                    // Each remaining part needs its own sign before its upload; the first failure
                    // of either step returns its code at once, leaving the parts already saved for
                    // a later resume.
                    code = fetchPartSign(file, part);
                    if (code != TRANSACTION_CODE.SUCCESS) {
                        return code;
                    }

                    code = uploadPart(file, part);
                    if (code != TRANSACTION_CODE.SUCCESS) {
                        return code;
                    }
                    //记录upload数量
                    FilePartDBUtil.getInstance().save(part);
                    file.uploadedPartCount++;
                }

                // The complete request runs even when every part was skipped, since it reads the
                // part list back from the database.
                code = completeMultipartUpload(file);
                if (code == TRANSACTION_CODE.SUCCESS) {
                    return TRANSACTION_CODE.SUCCESS;
                }
            }
        }
        return code;
    }

    @Override
    public String getTag() {
        return "TopicUploadMultipartFileTransaction";
    }

    /**
     * Maps the bytes sent in one part onto the whole file using the weights computed in
     * uploadPart, remembering the highest whole percent this part has reached.
     */
    private class UploadProgressListener implements ProgressListener {
        //百分比进度
        private int percent = 0;
        //1000单位进度
        private final int milliBase;
        private final int nowPartSize;
        private final int totalPartsSize;

        /**
         * @param base          开始前进度
         * @param milliBase     开始前进度，千分比
         * @param nowPartSize   当前块占整组百分比
         * @param totalPartSize 计算分片比例
         */
        UploadProgressListener(int base, int milliBase, int nowPartSize, int totalPartSize) {
            this.milliBase = milliBase;
            this.nowPartSize = nowPartSize;
            this.totalPartsSize = totalPartSize;
        }

        @Override
        public void onProgress(long current, long total) {
            // milli is progress in tenths of a percent: the part's sent fraction times its weight,
            // divided by the total weight and added to the earlier parts' progress. With the 240
            // example, part 2 half sent gives 1000 × 0.5 × 100 / 240 = 208, so milli = 416 + 208 =
            // 624, which is 62 percent.
            if (total >= current) {
                int milli = milliBase + (int) ((1000 * current * nowPartSize / total) / totalPartsSize);
                int nowPercent = milli / 10;
                // Only a rise in whole percent is published: progress is set on the transaction
                // and each non-null listener is told, so repeated callbacks at the same percent
                // cause no notifications.
                if (nowPercent > percent) {
                    percent = nowPercent;
                    progress = percent;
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
