/*
 * Downloads a shared file in fixed 262144-byte parts and then copies the result to a new .mp4
 * path, reporting progress and outcome to the listeners the base transaction holds. doTransaction
 * drives the steps in order: build or reuse the file entity, check the local copy, cut the file
 * into parts, and group the parts into batches sized by network type. It then fetches a URL and
 * signature for each batch, downloads that batch's parts one by one, and finally checks the size
 * and copies the file. The check, part, sign and download steps return PAUSED or CANCELLED as soon
 * as the transaction is stopped, and the first code other than SUCCESS ends the run. Running
 * requests are kept in bosSteps and fileShareSteps so that cancelAll can stop whichever one is in
 * flight.
 */
package com.baidu.hi.video.download;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.transaction.FileTransactionNullPointerException;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.FileHelper;
import com.baidu.hi.video.loader.DownloadSignLoader;
import com.baidu.hi.video.sign.GetDownloadSignProcessor;
import com.baidu.hi.video.response.GetDownloadSignResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频点播下载
 */
public class VideoDownloadMultiplePartTransaction extends com.baidu.hi.file.transaction.FileTransaction {
    private long fileSize;
    private long targetId;
    private int targetType;
    private long shareId;
    private String fileName;
    private String fileType;
    private String fileId;
    private String shareCode;
    /**
     * When set, doTransaction uses this entity as it is instead of building a new one with
     * createFile.
     */
    private FShareFile shareFile;
    /**
     * Receives the final local path and a downloadState of 1 from validateFile once the size check
     * passes.
     */
    private VideoEntity task;
    /**
     * Chooses between continuing a partial local file (with a size check and a resume part list)
     * and renaming an existing file to start fresh.
     */
    private boolean resume = false;

    public VideoDownloadMultiplePartTransaction(
            String fileName,
            String fileType,
            String fileId,
            long fileSize,
            long targetId,
            int targetType,
            long shareId,
            String shareCode,
            VideoEntity task) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileId = fileId;
        this.fileSize = fileSize;
        this.targetId = targetId;
        this.targetType = targetType;
        this.shareId = shareId;
        this.shareCode = shareCode;
        this.task = task;
    }

    /**
     * Maps byte progress inside one part to whole-file percent and forwards only increases to the
     * transaction's listeners.
     */
    private class ProgressListener implements com.baidu.hi.file.bos.loader.ProgressListener {

        /**
         * Last percent sent. It starts at the percent already done before this part, so a callback
         * fires only once the bar moves past that value.
         */
        private int percent;
        private final int baseProgress;
        private final int partWeight;
        private final int totalWeight;

        ProgressListener(int percent, int baseProgress, int partWeight, int totalWeight) {
            this.percent = percent;
            this.baseProgress = baseProgress;
            this.partWeight = partWeight;
            this.totalWeight = totalWeight;
        }

        @Override
        public void onProgress(long currentSize, long totalSize) {
            // Calls where currentSize exceeds totalSize are ignored, because they would push this
            // part's share past its weight.
            if (totalSize >= currentSize) {
                // Worked example: the part is half done (50 of 100 bytes), partWeight is 100,
                // totalWeight is 250 and baseProgress is 400. That gives 50 * 1000 * 100 / 100 /
                // 250 = 200, plus 400 = 600 per-mille, which becomes 60 percent below.
                int per = (int) (currentSize * 1000 * partWeight / totalSize / totalWeight) + baseProgress;
                per = per / 10;
                // Per-mille is cut down to whole percent, so many byte callbacks map to the same
                // value and only a higher one reaches the listeners.
                if (per > percent) {
                    percent = per;
                    LogUtil.I(getTag(), "Download Progress: " + percent);
                    if (getListeners() != null) {
                        for (com.baidu.hi.file.fileshare.callback.FShareProgressListener listener : getListeners()) {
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
     * Builds a pending download entity. The name is fileName plus "." plus fileType, the path sits
     * in Constant.DOWNLOAD_DIR, the share code goes into key, and the type enum comes from the
     * extension. url and the signatures are left for fetchDownloadSign to fill in.
     */
    private FShareFile createFile(String fileName, String fileType, String fileId, long fileSize, long targetId,
                                  int targetType, long shareId, String shareCode) {
        FShareFile file = new FShareFile();
        file.targetId = targetId;
        file.targetType = targetType;
        file.fileId = fileId;
        file.shareId = shareId;
        file.key = shareCode;
        file.fileName = fileName + "." + fileType;
        file.filePath = Constant.DOWNLOAD_DIR + file.fileName;
        file.fileType = FileHelper.getFileTypeByExtension(fileType);
        file.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        file.uploadId = null;
        file.sign = null;
        file.fileSize = fileSize;
        file.fileStatus = FILE_STATUS.PENDING;

        LogUtil.I(getTag(), "prepareDownloadFShareFile: " + file.toString());
        return file;
    }

    /**
     * 检查本地是否存在文件
     *
     * @param file 下载文件实体
     * @return 事务执行结果
     */
    private TRANSACTION_CODE checkLocalFile(FShareFile file, VideoEntity task) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // Restores the default path when the entity arrives without one, so the existence check
        // below has a path to test.
        if (file.filePath == null || file.filePath.length() == 0) {
            file.filePath = Constant.DOWNLOAD_DIR + file.fileName;
        }

        File f = new File(file.filePath);
        if (f.exists()) {
            // On resume, a file of the full size counts as finished and ends doTransaction with
            // ALREADY_EXIST. A file of any other size is kept so that prepareParts can continue
            // from it.
            if (resume) {
                if (f.length() == file.fileSize) {
                    return TRANSACTION_CODE.ALREADY_EXIST;
                }
            } else {
                // Without resume, an existing file is not written over. Listeners get RENAMED
                // together with file.filePath as it stands after renameIfExists.
                boolean bRenamed = FileHelper.renameIfExists(file);
                if (bRenamed && getListeners() != null) {
                    for (com.baidu.hi.file.fileshare.callback.FShareProgressListener listener : getListeners()) {
                        if (listener != null) {
                            listener.onTransactionResult(TRANSACTION_CODE.RENAMED, file.filePath);
                        }
                    }
                }
            }
        }

        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * 下载分块文件
     *
     * @param file 下载文件实体
     * @param part 分块实体
     * @return 事务执行结果
     */
    private TRANSACTION_CODE downloadPart(FShareFile file, FShareFilePart part) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // The URL and each part's sign come from fetchDownloadSign. Calling this before that step
        // ran for the part's batch throws instead of returning a code.
        if (file.filePath == null || file.filePath.length() <= 0
                || file.url == null || file.url.length() <= 0
                || part.getStart() == -1 || part.getSize() <= 0 || part.getSign() == null || part.getSign().length() <= 0) {
            throw new FileTransactionNullPointerException(getTag()
                    + "startDownloadPart: init BOSDownloadLoader error");
        }

        // 初始化 BOS 下载 loader
        com.baidu.hi.file.bos.loader.DownloadLoader loader = new com.baidu.hi.file.bos.loader.DownloadLoader(
                file.filePath, file.url, part.getStart(), part.getSize(), part.getSign());
        // Progress weights: a full part counts 100, and the last part counts its size relative to
        // the first, in percent. For parts of 262144, 262144 and 131072 bytes, nowPartSize is 50
        // and totalWeight is 250.
        int totalPartsSize = file.partList.size();
        int nowPartSize = 100;
        int totalWeight = 100;
        if (totalPartsSize > 1) {
            nowPartSize = (int) (file.partList.get(totalPartsSize - 1).getSize() * 100 / file.partList.get(0).getSize());
            totalWeight = nowPartSize + (totalPartsSize - 1) * 100;
        }
        // Only the last part (num equal to the part count) keeps the reduced weight; every other
        // part weighs 100.
        if (totalPartsSize != part.getNum()) {
            nowPartSize = 100;
        }
        // Part numbers are taken as starting at 1, so num - 1 parts count as done before this one.
        // A num of 0 stays at 0.
        int currentPartNum = part.getNum();
        if (currentPartNum != 0) {
            currentPartNum = currentPartNum - 1;
        }
        // donePerMille is the per-mille already done before this part. With totalWeight 250, part
        // 2 gives 1 * 100000 / 250 = 400, which is 40.0%, and donePercent becomes 40.
        int donePerMille = currentPartNum * 100000 / totalWeight;
        int donePercent = donePerMille / 10;
        LogUtil.I(getTag(), "startDownloadPart. totalPartsSize:" + totalWeight
                + " nowPartSize:" + nowPartSize + " percent:" + donePercent + " milli:" + donePerMille);
        // The listener takes whole percent first and per-mille second. Swapping them would make
        // the progress bar jump.
        ProgressListener progressListener = new ProgressListener(donePercent, donePerMille, nowPartSize, totalWeight);

        com.baidu.hi.file.bos.processor.BosPartDownloadRequest processor =
                new com.baidu.hi.file.bos.processor.BosPartDownloadRequest(loader);
        processor.setProgressListener(progressListener);
        // Registered so that cancelAll can cancel the request while it runs. It is removed again
        // on every outcome below.
        bosSteps.add(processor);

        com.baidu.hi.file.bos.response.ByteResponse response = processor.execute();

        if (response != null) {
            // SUCCESS and PART_SUCCESS both count as done. Timeout and network errors map to their
            // own codes, and any other response code is treated as a server error.
            switch (response.responseCode) {
            case SUCCESS:
            case PART_SUCCESS:
                LogUtil.I(getTag(), "startDownloadPart: get response success. " + response.responseCode);
                bosSteps.remove(processor);
                return TRANSACTION_CODE.SUCCESS;
            case SEND_TIMEOUT:
                LogUtil.I(getTag(), "startDownloadPart: get response timeout. " + response.responseCode);
                bosSteps.remove(processor);
                return TRANSACTION_CODE.TIMEOUT;
            case GET_NETWORK_ERROR:
                LogUtil.I(getTag(), "startDownloadPart: get response network error. " + response.responseCode);
                bosSteps.remove(processor);
                return TRANSACTION_CODE.NETWORK_ERROR;
            default:
                LogUtil.I(getTag(), "startDownloadPart: get response server error. " + response.responseCode);
                bosSteps.remove(processor);
                return TRANSACTION_CODE.SERVER_ERROR;
            }
        } else {
            // A null response is not mapped to a code; the processor is removed and the run fails
            // with an exception.
            bosSteps.remove(processor);
            throw new FileTransactionNullPointerException(getTag()
                    + "startDownloadPart: init BOSDownloadResponse error");
        }
    }

    /**
     * 校验文件完整性
     *
     * @param file 下载文件实体
     * @return 事务执行结果
     */
    private TRANSACTION_CODE validateFile(FShareFile file, VideoEntity task) {
        // A missing path or a size of zero or less is a caller error and throws instead of
        // returning a code.
        if (file == null || file.filePath == null || file.filePath.length() == 0 || file.fileSize <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "validateFile: param error");
        }

        File f = new File(file.filePath);
        // A missing file, or a size mismatch in either direction, gives LOCAL_GET_FILE_ERROR and
        // leaves task untouched.
        if (!(f.exists() && f.length() == file.fileSize)) {
            return TRANSACTION_CODE.LOCAL_GET_FILE_ERROR;
        }

        // 文件转存为 mp4
        String destFilePath = Constant.DOWNLOAD_DIR + System.currentTimeMillis() + task.fid + ".mp4";
        // The target name joins the current millis and task.fid, so repeated downloads of the same
        // fid get distinct paths. Afterwards both file and task point at the new path, and
        // task.downloadState becomes 1.
        com.baidu.hi.utils.FileUtil.copyFile(file.filePath, destFilePath);
        file.filePath = destFilePath;
        task.localPath = file.filePath;
        task.downloadState = 1;

        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * 准备分块信息
     *
     * @param file 下载文件实体
     * @return 事务执行结果
     */
    private TRANSACTION_CODE prepareParts(FShareFile file) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // An entity that already carries parts keeps them. Only the resume sublist is recomputed
        // from the local file length.
        if (file.partList != null && !file.partList.isEmpty()) {
            if (resume) {
                int start = 0;
                File f = new File(file.filePath);
                if (f.exists()) {
                    long length = f.length();
                    if (length > 0) {
                        // Counts whole parts already on disk. For example, 600000 bytes gives
                        // 600000 / 262144 = 2, so the resume list starts at index 2 and the partly
                        // written third part is fetched again.
                        start = (int) (length / 262144L);
                    }
                }
                // resumePartList is a subList view backed by partList, not a separate copy.
                file.resumePartList = file.partList.subList(start, file.partList.size()); // 本次开始后的分片
            }
            LogUtil.I(getTag(), "prepareFShareFileParts: Already has part list.");
            return TRANSACTION_CODE.SUCCESS;
        }

        // Splits fileSize into 262144-byte ranges, the same size the resume arithmetic divides by.
        // A null or empty result ends the run with PREPARE_PARTS_ERROR.
        List<FShareFilePart> list = FileDigestUtil.splitRangeIntoParts(file.fileSize, 262144);
        if (list == null || list.isEmpty()) {
            LogUtil.I(getTag(), "prepareDownloadFShareFile: Can not get part list.");
            return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
        }
        file.partList = list;
        LogUtil.I(getTag(), "prepareFShareFileParts: Init part list success.");
        if (resume) {
            int start = 0;
            File f = new File(file.filePath);
            if (f.exists()) {
                long length = f.length();
                if (length > 0) {
                    start = (int) (length / 262144L);
                }
            }
            file.resumePartList = file.partList.subList(start, file.partList.size()); // 本次开始后的分片
        }
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * 获取下载链接和下载签名
     *
     * @param file      下载文件实体
     * @param partsList 分块列表
     * @return 事务执行结果
     */
    private TRANSACTION_CODE fetchDownloadSign(FShareFile file, List<FShareFilePart> partsList, boolean isFirst) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // A fileDbId of -1 or a missing fileId throws rather than returning a code.
        if (file == null || file.fileDbId == -1 || file.fileId == null || file.fileId.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag()
                    + "getVideoDownloadSign: init VideoGetDownloadSignLoader error");
        }

        DownloadSignLoader loader = new DownloadSignLoader(file.shareId, file.targetId, file.fileId,
                BosConfig.getHost());
        GetDownloadSignProcessor processor = new GetDownloadSignProcessor(loader);
        // Kept in fileShareSteps so that cancelAll can cancel this request.
        fileShareSteps.add(processor);

        GetDownloadSignResponse response = processor.execute();
        // 任务被取消
        if (loader.cancelled) {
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
                LogUtil.I(getTag(), "getVideoDownloadSign: get response success. " + response.resultCode);
                if (response.sign == null || response.sign.length() <= 0
                        || response.url == null || response.url.length() <= 0) {
                    return TRANSACTION_CODE.SERVER_ERROR;
                }
                // Each call replaces the shared URL and signs only the parts of this batch, so
                // every batch gets a fresh signature just before its parts are downloaded.
                file.url = BosConfig.getEndpoint() + response.url; // 仅仅更新下载地址
                for (FShareFilePart part : partsList) {
                    part.setSign(response.sign); // 仅仅更新下载签名
                }
                break;
            case FILE_NOEXIST:
                LogUtil.I(getTag(), "getVideoDownloadSign: get response file not existed on server. "
                        + response.resultCode);
                return TRANSACTION_CODE.NOT_EXISTED;
            case SHARE_EXPIRATION:
                LogUtil.I(getTag(), "getVideoDownloadSign: get response file share expiration on server. "
                        + response.resultCode);
                return TRANSACTION_CODE.SHARE_EXPIRATION;
            case SEND_TIMEOUT:
                LogUtil.I(getTag(), "getVideoDownloadSign: get response timeout. " + response.resultCode);
                return TRANSACTION_CODE.TIMEOUT;
            case GET_NETWORK_ERROR:
                LogUtil.I(getTag(), "getVideoDownloadSign: get response network error. " + response.resultCode);
                return TRANSACTION_CODE.NETWORK_ERROR;
            default:
                LogUtil.I(getTag(), "getVideoDownloadSign: get response server error. " + response.resultCode);
                return TRANSACTION_CODE.SERVER_ERROR;
            }
        } else {
            // A null response throws instead of mapping to a code.
            throw new FileTransactionNullPointerException(getTag()
                    + "getVideoDownloadSign: init VideoGetDownloadSignProcessor error");
        }
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * 分块列表切分
     *
     * @param file 下载文件实体
     * @return 分块子列表
     */
    private List<List<FShareFilePart>> splitPartLists(FShareFile file) {
        // The application context is needed to read the current network type.
        if (HiApplication.context == null) {
            throw new FileTransactionNullPointerException(getTag()
                    + "prepareSubFilePartLists: Can not get context");
        }
        if (file == null || file.partList == null || file.partList.isEmpty()) {
            throw new FileTransactionNullPointerException(getTag()
                    + "prepareSubFilePartLists: can not get Part List");
        }

        List<List<FShareFilePart>> result = new ArrayList<>();
        // Batch size is 1 on 2G, 5 on 4G, 10 on WiFi, and 2 on 3G or any other type. doTransaction
        // still downloads parts one at a time; the batch size sets how many parts share one sign
        // request.
        int parallelNum = 2;

        BOSNetworkTypeUtil.NETWORK_TYPE type = BOSNetworkTypeUtil.getNetworkType(HiApplication.context);
        switch (type) {
        case TYPE_2G:
            parallelNum = 1;
            break;
        case TYPE_3G:
            break;
        case TYPE_4G:
            parallelNum = 5;
            break;
        case TYPE_WIFI:
            parallelNum = 10;
            break;
        }

        // On resume only resumePartList is grouped, so prepareParts must have set it before this
        // call.
        if (resume) {
            int total = file.resumePartList.size();
            // Ceiling division. For example, 23 parts on WiFi give count 3 and batches of 10, 10
            // and 3.
            int count = total / parallelNum;
            if (total % parallelNum != 0) {
                count = count + 1;
            }
            for (int index = 0; index < count; index++) {
                int oneCount = parallelNum;
                int currentCount = oneCount * index;
                // Only the last batch can fall short; it is cut to the parts that are left.
                if (oneCount < total - currentCount) {
                    // Do nothing.
                } else {
                    oneCount = total - currentCount;
                }
                // Batches are subList views of the part list, so signs set on them land on the
                // parts in file.resumePartList and file.partList.
                List<FShareFilePart> list = file.resumePartList.subList(currentCount, currentCount + oneCount);
                result.add(list);
                LogUtil.I(getTag(), "prepareSubFilePartLists: resumePartList Sublist "
                        + list.toString());
            }
        } else {
            int total = file.partList.size();
            int count = total / parallelNum;
            if (total % parallelNum != 0) {
                count = count + 1;
            }
            for (int index = 0; index < count; index++) {
                int oneCount = parallelNum;
                int currentCount = oneCount * index;
                if (oneCount < total - currentCount) {
                    // Do nothing.
                } else {
                    oneCount = total - currentCount;
                }
                List<FShareFilePart> list = file.partList.subList(currentCount, currentCount + oneCount);
                result.add(list);
                LogUtil.I(getTag(), "prepareSubFilePartLists: partList Sublist " + list.toString());
            }
        }
        return result;
    }

    @Override
    public void cancelAll() {
        // Processors are cancelled only when the transaction is paused or cancelled; in any other
        // state the call does nothing.
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (com.baidu.hi.file.fileshare.processor.BaseProcessor processor : fileShareSteps) {
                    processor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (com.baidu.hi.file.bos.processor.BosCancelable processor : bosSteps) {
                    processor.cancel();
                }
            }
        }

        if (isCancelled()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (com.baidu.hi.file.fileshare.processor.BaseProcessor processor : fileShareSteps) {
                    processor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (com.baidu.hi.file.bos.processor.BosCancelable processor : bosSteps) {
                    processor.cancel();
                }
            }
        }
    }

    @Override
    public TRANSACTION_CODE doTransaction() {
        FShareFile file;
        // A reused entity keeps whatever path, parts and URL it already holds. Otherwise a fresh
        // pending entity is built from the constructor values.
        if (shareFile == null) {
            file = createFile(fileName, fileType, fileId, fileSize, targetId, targetType, shareId, shareCode);
        } else {
            file = shareFile;
        }

        TRANSACTION_CODE code;

        // 检查本地是否存在文件
        code = checkLocalFile(file, task);
        // ALREADY_EXIST also ends the run here. validateFile is then skipped, and task gets no
        // local path from this call.
        if (code != TRANSACTION_CODE.SUCCESS) {
            return code;
        }

        // 准备分块信息
        code = prepareParts(file);
        if (code != TRANSACTION_CODE.SUCCESS) {
            return code;
        }

        // 分块列表切分
        boolean isFirst = true; // 是否是第一批分块
        // Each batch gets its sign first and then has its parts downloaded. Because signs are set
        // per batch, a batch's parts are never downloaded before its sign request has succeeded.
        List<List<FShareFilePart>> lists = splitPartLists(file);
        for (List<FShareFilePart> list : lists) {
            // 获取下载链接和下载签名
            code = fetchDownloadSign(file, list, isFirst);
            if (code != TRANSACTION_CODE.SUCCESS) {
                return code;
            } else if (isFirst) {
                isFirst = false;
            }

            // 下载分块文件
            for (FShareFilePart part : list) {
                // A failed part returns its code at once. Later parts and validateFile do not run.
                code = downloadPart(file, part);
                if (code != TRANSACTION_CODE.SUCCESS) {
                    return code;
                }
            }
        }

        // 校验文件完整性
        code = validateFile(file, task);
        if (code != TRANSACTION_CODE.SUCCESS) {
            return code;
        }

        return TRANSACTION_CODE.SUCCESS;
    }

    @Override
    public String getTag() {
        // Used as the prefix in log lines and exception messages throughout the transaction.
        return "VideoDownloadMultiplePartTransaction";
    }
}
