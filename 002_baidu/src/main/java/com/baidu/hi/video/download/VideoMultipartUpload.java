/*
 * Uploads a local video to BOS storage in parts and then shares it to a target, as a
 * FileTransaction whose doTransaction runs the steps in a fixed order. It builds an FShareFile
 * with the file's digest and asks the server to start an upload. If the server does not already
 * hold the content, it splits the file into parts, fetches a signature for each part, uploads each
 * part and asks the server to merge them. It then shares the result. Each step returns a
 * TRANSACTION_CODE, and the first code that is not a success ends the run. The FShareFile carries
 * state between the steps: fileId and uploadId come from init, url and each part's sign from
 * fetchPartSign, and each part's etag from uploadPart.
 */
package com.baidu.hi.video.download;

import android.text.TextUtils;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.VideoEntity;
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
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.fileshare.FSharePartComplete;
import com.baidu.hi.file.fileshare.FShareSignResult;
import com.baidu.hi.file.fileshare.FShareSignPart;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.transaction.FileTransaction;
import com.baidu.hi.file.transaction.FileTransactionNullPointerException;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.utils.FileHelper;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.video.loader.InitUploadLoader;
import com.baidu.hi.video.loader.NotifyMultiplePartUploadLoader;
import com.baidu.hi.video.loader.ShareLoader;
import com.baidu.hi.video.loader.UploadPartSignLoader;
import com.baidu.hi.video.response.GetUploadPartSignResponse;
import com.baidu.hi.video.response.InitMultipleUploadResponse;
import com.baidu.hi.video.response.NotifyMultiplePartUploadResponse;
import com.baidu.hi.video.response.ShareResponse;
import com.baidu.hi.video.sign.GetUploadPartSignProcessor;
import com.baidu.hi.video.sign.InitMultipleUploadProcessor;
import com.baidu.hi.video.sign.NotifyMultiplePartUploadProcessor;
import com.baidu.hi.video.sign.ShareProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频分片上传
 */

public class VideoMultipartUpload extends FileTransaction {

    private final String filePath;
    private final long targetId;
    private final int targetType;
    /**
     * Video record that the run updates: videoMD5 is set at the start, fid after init, and state
     * is set to 1 only after a successful share.
     */
    private final VideoEntity task;

    /**
     * Only stores the arguments; all file reading and network work happens later in doTransaction.
     */
    public VideoMultipartUpload(String filePath, long targetId, int targetType, VideoEntity task) {
        this.filePath = filePath;
        this.targetId = targetId;
        this.targetType = targetType;
        this.task = task;
    }

    /**
     * Each step depends on fields that the step before it wrote into the FShareFile, so the order
     * here cannot change. The method returns the first code that is not SUCCESS. Pause and cancel
     * surface as PAUSED or CANCELLED codes from the step that notices them.
     */
    @Override
    public TRANSACTION_CODE doTransaction() {
        // createFShareFile never returns null. A missing source file is recorded in fileStatus and
        // caught by initVideoFile.
        FShareFile fShareFile = createFShareFile(filePath, targetId, targetType);
        task.videoMD5 = fShareFile.fileHash;
        //  1. Init Upload File
        TRANSACTION_CODE transaction_code = initVideoFile(fShareFile);
        // FAST_UPLOAD and OBJECT_EXIST both mean the server already holds the content. In that
        // case a file id is enough, and the part upload is skipped and the code goes straight to
        // the share step. initVideoFile returns FAST_UPLOAD for both FAST_UPLOAD and FILE_EXIST.
        if (transaction_code == TRANSACTION_CODE.SUCCESS
                || transaction_code == TRANSACTION_CODE.FAST_UPLOAD
                || transaction_code == TRANSACTION_CODE.OBJECT_EXIST) {
            // fid is stored before the upload and share steps, so the task keeps the server id
            // even when a later step fails.
            task.fid = fShareFile.fileId;
            //  3.1 Upload Part (for big file)
            if (transaction_code == TRANSACTION_CODE.SUCCESS) {
                // Prepare part list
                transaction_code = preparePartList(fShareFile);
                if (transaction_code != TRANSACTION_CODE.SUCCESS) {
                    return transaction_code;
                }

                // For each part
                List<FShareFilePart> parts = fShareFile.partList;
                // Parts are handled one at a time, and the sign is fetched just before each upload
                // because uploadPart requires it. A failure on any part returns at once, and the
                // merge is not requested.
                for (FShareFilePart part : parts) {

                    // 2. Request UploadPartSign
                    transaction_code = fetchPartSign(fShareFile, part);
                    if (transaction_code != TRANSACTION_CODE.SUCCESS) {
                        return transaction_code;
                    }

                    // 3.2 Upload Part to BOS
                    transaction_code = uploadPart(fShareFile, part);
                    if (transaction_code != TRANSACTION_CODE.SUCCESS) {
                        return transaction_code;
                    }

                }

                // 3.3 Notify Server Merge Parts
                transaction_code = notifyMultipartUpload(fShareFile);
                // Merging runs only after every part upload has returned SUCCESS, and that always
                // leaves an etag on each part for the merge request.
                if (transaction_code != TRANSACTION_CODE.SUCCESS) {
                    return transaction_code;
                }
            }

            //  4. Share video to video session
            transaction_code = shareVideoFile(fShareFile);
            // A failed share returns its own code even though the content may already be on the
            // server, and task.state stays unchanged.
            if (transaction_code == TRANSACTION_CODE.SUCCESS) {
                task.state = 1;
                return TRANSACTION_CODE.SUCCESS;
            }
        } else {
            // initVideoFile's code is returned as is, for example PAUSED, CANCELLED, TIMEOUT,
            // SERVER_ERROR or COMPRESSED_FILE_NOT_EXSIT.
            LogUtil.e(TAG, "video upload video initVideoFile() error");
        }
        return transaction_code;
    }

    @Override
    public String getTag() {

        return TAG;
    }

    /**
     * Cancels nothing unless the transaction is already paused or cancelled. It then calls cancel
     * on every request recorded so far in both step lists, so a step blocked in execute can return
     * early.
     */
    @Override
    public void cancelAll() {
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor request : fileShareSteps) {
                    request.cancel();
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
                for (BaseProcessor request : fileShareSteps) {
                    request.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable request : bosSteps) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * 创建待上传的文件结构
     *
     * @param filePath 本地文件路径
     * @param targetId 目标id
     * @param targetType 目标类型
     */
    private FShareFile createFShareFile(String filePath, long targetId, int targetType) {
        FShareFile file = new FShareFile();
        file.targetId = targetId;
        file.targetType = targetType;
        // The uploader uid and account are read from AccountManager2 when the structure is built,
        // not when the requests are sent.
        file.uploaderUid = AccountManager2.getInstance().getUid();
        file.uploadBaiduId = AccountManager2.getInstance().getAccount();
        file.fileName = FileHelper.getFileName(filePath);
        file.filePath = filePath;
        // The file type is taken from the path's extension only, not from the file's content.
        file.fileType = FileTypeHelper.getFileType(FileHelper.getExtension(filePath));
        file.loadType = FILE_LOAD_TYPE.UPLOAD;
        // A missing file is marked FAILED instead of throwing. initVideoFile then reports
        // COMPRESSED_FILE_NOT_EXSIT. A null digest leaves md5 and bmd5 null and the size 0, and
        // initVideoFile then throws when it checks its preconditions.
        if (new File(filePath).exists()) {
            FileDigestUtil.FileDigestInfo digest = FileDigestUtil.computeFileInfo(filePath);
            file.fileHash = digest != null ? digest.md5 : null;
            file.fileExtra = digest != null ? digest.bmd5 : null;
            file.fileSize = digest != null ? digest.size : 0L;
            file.fileStatus = FILE_STATUS.PENDING;
        } else {
            file.fileStatus = FILE_STATUS.FAILED;
        }
        LogUtil.I(TAG, "Prepare FShare file: " + file.toString());
        return file;
    }

    /**
     * 初始化视频上传
     *
     * @param file 待分享的文件
     */
    private TRANSACTION_CODE initVideoFile(FShareFile file) {
        // Pause and cancel are checked before any request is built, so a stopped transaction sends
        // nothing for this step.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // A source file that createFShareFile marked FAILED ends the run here without a request.
        if (file == null
                || file.fileStatus == FILE_STATUS.FAILED) {
            return TRANSACTION_CODE.COMPRESSED_FILE_NOT_EXSIT;
        }

        // Init Upload File
        if (file.targetId > 0
                && file.fileName != null && file.fileName.length() > 0
                && file.fileSize > 0
                && file.fileHash != null && file.fileHash.length() > 0
                && !TextUtils.isEmpty(file.fileExtra)) {
            // Reached only when targetId is above 0, the name, hash and extra digest are non-empty
            // and the size is above 0. Otherwise the else branch throws, which is how a null
            // digest from createFShareFile shows up.
            InitUploadLoader initFShareFileLoader = new InitUploadLoader(file.fileName, file.fileSize,
                    file.fileHash, file.fileExtra, BosConfig.getHost());
            InitMultipleUploadProcessor processor = new InitMultipleUploadProcessor(initFShareFileLoader);
            // The processor is recorded before execute so that cancelAll can reach it while it
            // blocks.
            fileShareSteps.add(processor);
            InitMultipleUploadResponse response = processor.execute();
            // If the loader reports cancelled but the transaction is neither paused nor cancelled,
            // control falls through and the response is handled as usual.
            if (initFShareFileLoader.cancelled) {
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                }
                if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
            }

            if (response != null) {
                LogUtil.I(TAG, "initFShareFile: " + response.toString());
                switch (response.resultCode) {
                    case OK:
                        // A fresh upload needs both ids, because uploadId keys the later sign,
                        // part upload and merge requests.
                        if (response.fid != null && response.fid.length() > 0
                                && response.uploadId != null && response.uploadId.length() > 0) {
                            file.fileId = response.fid;
                            file.uploadId = response.uploadId;
                            LogUtil.I(TAG, "initVideoFile: Get Init Group FShare File Response." + response.toString());
                            LogUtil.I(TAG, "initVideoFile: init Video File Response. Success " + file.toString());
                        } else {
                            LogUtil.E(TAG, "initVideoFile: init Video File Response. Server error " +
                                    response.resultCode.getCode());
                            return TRANSACTION_CODE.SERVER_ERROR;
                        }
                        return TRANSACTION_CODE.SUCCESS;

                    case SEND_TIMEOUT:
                        LogUtil.E(TAG, "initVideoFile: init Video File Response. Timeout. " +
                                response.resultCode.getCode());
                        return TRANSACTION_CODE.TIMEOUT;

                    case FAST_UPLOAD:
                    case FILE_EXIST:
                        // Only fid is required here. uploadId is copied as given and may be null,
                        // since this path uploads no parts.
                        if (response.fid != null && response.fid.length() > 0) {
                            file.fileId = response.fid;
                            file.uploadId = response.uploadId;
                            LogUtil.I(TAG, "initVideoFile: init Video File Response." + response.toString());
                            LogUtil.I(TAG, "initVideoFile: init Video File Response. Success " + file.toString());
                        } else {
                            LogUtil.E(TAG, "initVideoFile: init Video File Response. Server error " +
                                    response.resultCode.getCode());
                            return TRANSACTION_CODE.SERVER_ERROR;
                        }
                        // FAST_UPLOAD and FILE_EXIST both map to FAST_UPLOAD, which makes
                        // doTransaction skip straight to the share.
                        return TRANSACTION_CODE.FAST_UPLOAD;

                    default:
                        LogUtil.E(TAG, "initVideoFile: init Video File Response. Server error. " +
                                response.resultCode.getCode());
                        return TRANSACTION_CODE.SERVER_ERROR;
                }
            } else {
                // A null response throws instead of returning a code, so the caller of
                // doTransaction must handle FileTransactionNullPointerException.
                throw new FileTransactionNullPointerException(TAG + " get VideoInitMultipleUploadResponse error");
            }
        } else {
            throw new FileTransactionNullPointerException(TAG + " init VideoInitMultipleUploadResponse error");
        }
    }

    /**
     * 生成分片列表
     *
     * @param file 待分享的视频
     */
    @SuppressWarnings("unchecked")
    private TRANSACTION_CODE preparePartList(FShareFile file) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        // A part list that already exists is kept, so the parts are not split and digested a
        // second time.
        if (file.partList != null && !file.partList.isEmpty()) {
            LogUtil.I(TAG, "PrepareFSharePart: Already has part list.");
            return TRANSACTION_CODE.SUCCESS;
        }
        // FileDigestUtil does the splitting. Each BosFilePart brings its part number, md5, start
        // offset and size, and the loop below copies these unchanged.
        List<BosFilePart> files = FileDigestUtil.splitFileIntoChunks(new File(file.filePath));
        if (files == null || files.isEmpty()) {
            LogUtil.I(TAG, "PrepareFSharePart: Can not get part list.");
            return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
        }

        // The part order here is the order that doTransaction uploads in and that
        // notifyMultipartUpload reports to the server.
        List<FShareFilePart> fShareFileParts = new ArrayList<FShareFilePart>();
        for (BosFilePart f : files) {
            FShareFilePart part = new FShareFilePart(f.getPartNumber());
            part.setMd5(f.getMd5());
            part.setStart(f.getPartStart());
            part.setSize(f.getPartSize());
            fShareFileParts.add(part);
        }
        file.partList = fShareFileParts;
        LogUtil.I(TAG, "PrepareFSharePart: Init part list success.");
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * 请求分片上传uploadPartSign的签名
     *
     * @param fShareFile 文件结构
     * @param part 文件分片
     */
    private TRANSACTION_CODE fetchPartSign(FShareFile fShareFile, FShareFilePart part) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        //  Get Upload Part Sign
        List<FShareSignPart> partSignInfos = new ArrayList<FShareSignPart>();
        FShareSignPart info = new FShareSignPart();
        info.partNum = (part.getNum());
        info.bmd5 = (part.getMd5());
        partSignInfos.add(info);

        // fileId and uploadId come from initVideoFile, so this call needs a SUCCESS init first.
        UploadPartSignLoader getUploadPartSignLoader = new UploadPartSignLoader(fShareFile.fileId,
                BosConfig.getHost(), fShareFile.uploadId, partSignInfos);
        GetUploadPartSignProcessor processor = new GetUploadPartSignProcessor(getUploadPartSignLoader);
        fileShareSteps.add(processor);
        GetUploadPartSignResponse response = processor.execute();
        if (getUploadPartSignLoader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }
            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }
        if (response != null) {
            switch (response.resultCode) {
                case OK:
                    // OK counts only when the reply has a non-empty parts list of the same size as
                    // the loader's parts and a non-empty url. Otherwise it is a server error.
                    if (response.parts != null && !response.parts.isEmpty() &&
                            getUploadPartSignLoader.parts != null
                            && getUploadPartSignLoader.parts.size() == response.parts.size() &&
                            !TextUtils.isEmpty(response.url)) {
                        LogUtil.I(TAG, "videoGroupUploadPartSign: Get Video Part Sign Response. Success.");
                        // The url is rebuilt and overwritten on each part's reply as endpoint plus
                        // the returned path, and uploadPart sends the part to it.
                        fShareFile.url = BosConfig.getEndpoint() + response.url;
                        // The reply is matched to this part by number. No match, or a match with
                        // an empty sign, gives SERVER_ERROR.
                        for (FShareSignResult ff : response.parts) {
                            if (part.getNum() == ff.partNum) {
                                if (ff.partSign != null && ff.partSign.length() > 0) {
                                    part.setSign(ff.partSign);
                                    LogUtil.I(TAG, "videoGroupUploadPartSign: Save part sign: " +
                                            "partNum=" + part.getNum() + " partSign:" + part.getSign());
                                    return TRANSACTION_CODE.SUCCESS;
                                } else {
                                    return TRANSACTION_CODE.SERVER_ERROR;
                                }
                            }
                        }
                        return TRANSACTION_CODE.SERVER_ERROR;
                    } else {
                        LogUtil.E(TAG, "videoGroupUploadPartSign: " +
                                "Get Video Part Sign Response. Server error. " + response.resultCode.getCode());
                        return TRANSACTION_CODE.SERVER_ERROR;
                    }

                case SEND_TIMEOUT:
                    LogUtil.E(TAG, "videoGroupUploadPartSign: Get Video Part Sign Response. " +
                            "Timeout. " + response.resultCode.getCode());
                    return TRANSACTION_CODE.TIMEOUT;

                default:
                    LogUtil.E(TAG, "videoGroupUploadPartSign: Get Video Part Sign Response. " +
                            "Server error. " + response.resultCode.getCode());
                    return TRANSACTION_CODE.SERVER_ERROR;
            }
        } else {
            throw new FileTransactionNullPointerException(TAG + " get VideoGetUploadPartSignResponse error");
        }
    }



    /**
     * 视频分片上传
     *
     * @param file 待分享的文件
     * @param part 文件分片
     */
    private TRANSACTION_CODE uploadPart(FShareFile file, FShareFilePart part) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // The source file must still exist when each part is sent. A missing or empty path throws
        // instead of returning a code.
        if (file.filePath != null && file.filePath.length() > 0) {
            File sourceFile = new File(file.filePath);
            if (!sourceFile.exists()) {
                throw new FileTransactionNullPointerException(TAG + "startUploadFile: " +
                        "init BOSUploadPartLoader error");
            }
        } else {
            throw new FileTransactionNullPointerException(TAG + "startUploadFile: " +
                    "init BOSUploadPartLoader error");
        }

        // Upload Single Part For Multiple Part
        if (file.url != null && file.url.length() > 0 && file.uploadId != null && file.uploadId.length() > 0
                && part.getNum() != -1 && part.getSize() > 0
                && part.getStart() != -1 && part.getMd5() != null && part.getMd5().length() > 0
                && part.getSign() != null && part.getSign().length() > 0) {
            // Reached only when the url, uploadId, md5 and sign are set, the number and start are
            // not -1 and the size is above 0. These come from init, preparePartList and
            // fetchPartSign, so those steps must run first.
            File sourceFile = new File(file.filePath);
            UploadPartLoader uploadPartLoader = new UploadPartLoader(sourceFile,
                    file.url, file.uploadId, part.getNum(), part.getSize(), part.getStart(), part.getMd5(),
                    part.getSign());
            LogUtil.I(TAG, "startUploadFile: " + uploadPartLoader.toString());

            // Progress weights: each part counts 100, and the last part is scaled by its size.
            // With a single part, the total is 100 and the part covers 0 to 100 percent.
            int lastPartSize = 100;
            int totalPartsSize = 100;
            int nowPartSize = 100;

            // Part weights are relative to the first part (100 each), the last part may be smaller
            if (file.partList.size() > 1){
                // Example: with three parts, a 10 MB first part and a 4 MB last part, lastPartSize
                // = 100*4/10 = 40 and totalPartsSize = 2*100 + 40 = 240. Integer division
                // truncates the ratio.
                lastPartSize = (int)(100 * file.partList.get(file.partList.size() - 1).getSize() / file.partList.get(0).getSize());
                totalPartsSize = (file.partList.size() - 1) * 100 + lastPartSize;
            }

            // Part numbers are treated as starting at 1, so the part numbered partList.size() is
            // the last part and gets the smaller weight.
            if (file.partList.size() == part.getNum()) nowPartSize = lastPartSize;

            // Start position in tenths of a percent, from the number of full parts before this
            // one. In the 240 example, part 2 starts at 1*100000/240 = 416 (41 percent) and part 3
            // at 200000/240 = 833 (83 percent). Part number 0 starts at 0.
            int startMilli = (((part.getNum() != 0) ? (part.getNum() - 1) : 0) * 100 * 1000) / totalPartsSize;
            int startPercent = startMilli / 10;
            LogUtil.I(TAG, "startDownloadPart. totalPartsSize:" + totalPartsSize +
                    " nowPartSize:" + nowPartSize
                    + " percent:" + startPercent + " milli:" + startMilli);


            BosUploadRequest request =
                    new BosUploadRequest(uploadPartLoader);
            // The listener turns byte progress inside this part into an overall percent for the
            // whole file.
            request.setProgressListener(new UploadProgressListener(startPercent, startMilli, nowPartSize, totalPartsSize));
            // The request is recorded before execute so that cancelAll can abort the part upload
            // in progress.
            bosSteps.add(request);
            EtagResponse response = request.execute();
            // Here the flags are checked straight after execute, whatever the request's own state,
            // so a pause or cancel during the upload discards the response.
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            } else if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }

            if (response != null) {
                switch (response.responseCode) {
                    case SUCCESS:
                        // The etag is saved on the part, and notifyMultipartUpload sends it to the
                        // server to merge the parts.
                        if ( response.etag != null && response.etag.length() > 0) {
                            part.setETag(response.etag);
                            LogUtil.I(TAG, "startUploadFile: save etag: " + response.etag);
                            LogUtil.I(TAG, "startUploadFile: get response success. " + response.responseCode);
                        } else {
                            LogUtil.I(TAG, "startUploadFile: get response server error. " + response.responseCode);
                            return TRANSACTION_CODE.SERVER_ERROR;
                        }
                        return TRANSACTION_CODE.SUCCESS;

                    case SEND_TIMEOUT:
                        LogUtil.I(TAG, "startUploadFile: get response timeout. " + response.responseCode);
                        return TRANSACTION_CODE.TIMEOUT;

                    default:
                        LogUtil.I(TAG, "startUploadFile: get response server error. " + response.responseCode);
                        return TRANSACTION_CODE.SERVER_ERROR;
                }
            } else {
                throw new FileTransactionNullPointerException(TAG + "startUploadFile: " +
                        "init BOSUploadPartResponse error");
            }
        } else {
            throw new FileTransactionNullPointerException(TAG + "startUploadFile: " +
                    "init BOSUploadPartLoader error");
        }
    }

    /**
     * 通知服务器合并视频分片
     *
     * @param fShareFile 待分享的视频文件
     */
    private TRANSACTION_CODE notifyMultipartUpload(FShareFile fShareFile) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // Notify Merge File
        List<FSharePartComplete> fileParts = new ArrayList<FSharePartComplete>();
        // Builds one entry per part in partList order, pairing each part number with the etag that
        // uploadPart saved.
        for (FShareFilePart part : fShareFile.partList) {
            FSharePartComplete partInfo = new FSharePartComplete();
            partInfo.eTag = part.getETag();
            partInfo.partNumber = part.getNum();
            fileParts.add(partInfo);
        }

        // An empty part list, a targetId of 0 or less, or a missing fileId or uploadId throws
        // instead of returning a code.
        if (!fileParts.isEmpty() && fShareFile.targetId > 0 && fShareFile.fileId != null
                && fShareFile.fileId.length() > 0 && fShareFile.uploadId != null
                && fShareFile.uploadId.length() > 0) {
            NotifyMultiplePartUploadLoader videoNotifyMultipartUploadLoader = new NotifyMultiplePartUploadLoader
                    (fShareFile.fileId, fShareFile.uploadId, fileParts);
            NotifyMultiplePartUploadProcessor processor =
                    new NotifyMultiplePartUploadProcessor(videoNotifyMultipartUploadLoader);
            fileShareSteps.add(processor);

            NotifyMultiplePartUploadResponse response = processor.execute();
            // As in the other steps, a cancelled loader returns a code only if the transaction
            // itself is paused or cancelled.
            if (videoNotifyMultipartUploadLoader.cancelled) {
                if (isPaused()) {
                    return TRANSACTION_CODE.PAUSED;
                }
                if (isCancelled()) {
                    return TRANSACTION_CODE.CANCELLED;
                }
            }
            if (response != null) {
                switch (response.resultCode) {
                    case OK:
                        LogUtil.I(TAG, "videoNotifyMultipartUpload:  success. "
                                + response.resultCode);
                        return TRANSACTION_CODE.SUCCESS;

                    case SEND_TIMEOUT:
                        LogUtil.I(TAG, "videoNotifyMultipartUpload:  timeout. "
                                + response.resultCode);
                        return TRANSACTION_CODE.TIMEOUT;

                    default:
                        LogUtil.I(TAG, "videoNotifyMultipartUpload:  server error. "
                                + response.resultCode);
                        return TRANSACTION_CODE.SERVER_ERROR;
                }
            } else {
                throw new FileTransactionNullPointerException(TAG + "videoNotifyMultipartUpload: " +
                        "init videoNotifyMultipartUploadResponse error");
            }
        } else {
            throw new FileTransactionNullPointerException(TAG + "videoNotifyMultipartUpload: " +
                    "init init videoNotifyMultipartUploadLoader error");
        }
    }

    /**
     * 网盘文件分享到视频会话
     *
     * @param fShareFile 待分享的视频文件
     */
    public static TRANSACTION_CODE shareVideoFile(FShareFile fShareFile) {
        // A null file, an empty fileId, a FAILED status or a targetId of 0 or less returns ERROR
        // without a request. Missing name, size, hash or extra digest throw instead.
        if (fShareFile != null && !TextUtils.isEmpty(fShareFile.fileId) &&
                fShareFile.fileStatus != FILE_STATUS.FAILED && fShareFile.targetId > 0) {
            // Share File
            if (fShareFile.fileName != null && fShareFile.fileName.length() > 0
                    && fShareFile.fileSize > 0 && fShareFile.fileHash != null
                    && fShareFile.fileHash.length() > 0 && !TextUtils.isEmpty(fShareFile.fileExtra)) {
                // This method is static, so it checks no pause or cancel flags. Its processor is
                // not recorded in fileShareSteps, so cancelAll does not reach it.
                ShareLoader shareFileLoader = new ShareLoader(fShareFile);
                ShareProcessor processor = new ShareProcessor(shareFileLoader);

                ShareResponse response = processor.execute();
                if (response != null) {
                    LogUtil.I(TAG, "video share: " + response.toString());
                    switch (response.resultCode) {
                        case OK:
                            return TRANSACTION_CODE.SUCCESS;

                        case SEND_TIMEOUT:
                            LogUtil.E(TAG, "video share: video share. " +
                                    "Timeout. " + response.resultCode.getCode());
                            return TRANSACTION_CODE.TIMEOUT;

                        default:
                            LogUtil.E(TAG, "video share: video share. " +
                                    "Server error. " + response.resultCode.getCode());
                            return TRANSACTION_CODE.SERVER_ERROR;
                    }
                } else {
                    throw new FileTransactionNullPointerException(TAG + " get VideoShareResponse error");
                }
            } else {
                throw new FileTransactionNullPointerException(TAG + " init VideoShareResponse error");
            }
        } else {
            return TRANSACTION_CODE.ERROR;
        }
    }

    /**
     * Created once per part upload. It maps the bytes sent in one part onto the whole file's
     * percent and forwards only increases to the transaction's listeners.
     */
    private class UploadProgressListener implements ProgressListener {
        /**
         * Last percent reported. It starts at the part's start percent, so nothing is sent until
         * progress moves past it.
         */
        private int percent;
        /**
         * Holds the part's start in tenths of a percent, the milli value passed to the
         * constructor.
         */
        private final int startPercent;
        private final int partWeight;
        private final int totalWeight;

        /**
         * The first argument sets the reporting threshold, and the second is the offset added to
         * every computed value.
         */
        UploadProgressListener(int percent, int milli, int partWeight, int totalPartsSize) {
            this.percent = percent;
            this.startPercent = milli;
            this.partWeight = partWeight;
            this.totalWeight = totalPartsSize;
        }

        public void onProgress(long nowSize, long totalSize) {
            // Callbacks where nowSize is larger than totalSize are ignored.
            if (totalSize >= nowSize) {
                // Example with total weight 240 and part 2 (weight 100, start 416): at half the
                // part, 0.5*100*1000/240 = 208, so newMilli = 624 and the percent is 62. At the
                // part's end, 416 + 416 = 832, or 83 percent, which meets part 3's start of 83.
                int newMilli = (int) (nowSize * partWeight * 1000 / totalSize / totalWeight) + startPercent;
                int newPercent = newMilli / 10;
                // Only a strictly larger whole percent is forwarded, so listeners never see a
                // repeat or a drop within one part.
                if (newPercent > percent) {
                    percent = newPercent;
                    LogUtil.I(TAG, "upload progress: " + percent);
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

    /**
     * Used for every log line in this class and returned by getTag. The static shareVideoFile logs
     * with it too.
     */
    private static final String TAG = "VideoUploadMultiplePartTransaction";
}
