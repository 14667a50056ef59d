/*
 * Downloads one group shared file into the local download directory. It splits the file into
 * fixed-size parts, fetches a download signature for each batch of parts from the group file
 * service, and pulls each part with a ranged request. doTransaction drives a fixed order: build or
 * reuse an FShareFile, register it in the file list database via renameFile, build the part list
 * (cut to the unfinished tail when resuming), split it into network-dependent batches, sign and
 * download each batch, then check the local file length. Each step returns a TRANSACTION_CODE and
 * the first code other than SUCCESS ends the run, while bad inputs or a null response throw
 * FileTransactionNullPointerException. Progress reaches the registered FShareProgressListener
 * instances through DownloadProgressListener.
 */
package com.baidu.hi.file.transaction;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.bos.processor.BosPartDownloadRequest;
import com.baidu.hi.file.bos.loader.DownloadLoader;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.response.ByteResponse;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.GroupGetDownloadSignLoader;
import com.baidu.hi.file.fileshare.processor.GroupGetDownloadSignProcessor;
import com.baidu.hi.file.fileshare.response.GroupGetDownloadSignResponse;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 群文件下载事务
 */
public class DownloadGroupFileTransaction extends FileTransaction {
    //文件FShareFile
    private FShareFile shareFile;
    //是否断点续传
    private boolean resumeDownload = false;

    /**
     * Inputs for prepareDownloadFile, read by doTransaction only when the constructor was given a
     * null FShareFile; nothing shown in this class assigns them.
     */
    private long parentDirId;
    private long targetId;
    private int targetType;
    private String fileName;
    private String fileId;
    private String fileType;
    private long fileSize;
    private String fileHash;

    /**
     * A null shareFileInput makes doTransaction build the descriptor from the fields above; resume
     * switches renameFile, prepareFilePartList, splitPartLists and the report to the resume path.
     */
    public DownloadGroupFileTransaction(FShareFile shareFileInput, boolean resume) {
        shareFile = shareFileInput;
        resumeDownload = resume;
    }

    private class DownloadProgressListener implements ProgressListener {
        /**
         * Highest percent this instance has reported. downloadPart makes a new instance for each
         * part, so it restarts at 0 and the first callback of each part reports again even if the
         * value equals the last one from the previous part.
         */
        private int percent = 0;
        private final int basePermille;
        private final int partSize;
        private final int totalSize;

        /**
         * The base argument is not stored; only basePermille feeds the calculation.
         */
        DownloadProgressListener(int base, int basePermille, int nowPartSize, int totalPartsSize) {
            this.basePermille = basePermille;
            partSize = nowPartSize;
            totalSize = totalPartsSize;
        }

        @Override
        public void onProgress(long bytesWritten, long contentLength) {
            // Callbacks where bytesWritten is larger than contentLength are ignored.
            if (contentLength >= bytesWritten) {
                // 已完成分片的千分比加上当前分片的千分比
                int numPermille = (int) (bytesWritten * 1000 * partSize / contentLength / totalSize) + basePermille;
                int p = numPermille / 10;
                // Integer division drops sub-percent changes, so listeners are called only when
                // the whole-number percent rises.
                if (p > percent) {
                    percent = p;
                    LogUtil.I(getTag(), "Download Progress: " + percent);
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
     * 创建 FShareFile
     */
    private FShareFile prepareDownloadFile(String fName, String fType, String fId, long fSize, long tId, int tType, long pId, String sId) {
        // Builds a pending download descriptor. The local name is fName with fType appended, and
        // fileType is derived from the extension of fType. uploadId and sign start null;
        // getGroupDownloadSign fills the url and the per-part signs later.
        FShareFile bosFile = new FShareFile();
        bosFile.targetId = tId;
        bosFile.targetType = tType;
        bosFile.fileId = fId;
        bosFile.parentDirId = pId;
        bosFile.fileHash = sId;
        bosFile.fileName = fName + fType;
        // renameFile rebuilds filePath the same way from fileName, so this value is replaced
        // before any download.
        bosFile.filePath = Constant.FILE_DOWNLOAD_DIR + bosFile.fileName;
        String extension = FileUtil3.getExtension(fType);
        bosFile.fileType = FileTypeHelper.getFileType(extension);
        bosFile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        bosFile.uploadId = null;
        bosFile.sign = null;
        bosFile.fileSize = fSize;
        bosFile.fileStatus = FILE_STATUS.PENDING;

        LogUtil.I(getTag(), "prepareDownloadFShareFile: " + bosFile.toString());
        return bosFile;
    }

    /**
     * 下载文件分片
     * @param bosFile
     * @param bosPart
     */
    private TRANSACTION_CODE downloadPart(FShareFile bosFile, FShareFilePart bosPart) {
        // Pause and cancel are checked before any network work, so a stopped transaction returns
        // without touching the file.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        //FShareFilePart 参数合法性检验
        if (bosFile.filePath == null || bosFile.filePath.length() <= 0
                || bosFile.url == null || bosFile.url.length() <= 0
                || bosPart.getStart() == -1 || bosPart.getSize() <= 0
                || bosPart.getSign() == null || bosPart.getSign().length() <= 0) {
            // The url and sign checked here are set by getGroupDownloadSign, so a part must belong
            // to a batch that was signed first; a missing value is thrown, not returned as a code.
            throw new FileTransactionNullPointerException(getTag() +
                    "startDownloadPart: init BOSDownloadLoader error");
        }

        markStart();

        //创建BOSDownloadLoader
        DownloadLoader downloadLoader = new DownloadLoader(
                bosFile.filePath, bosFile.url, bosPart.getStart(), bosPart.getSize(), bosPart.getSign());

        //RangePartRequest 的进度
        //1. 计算 percent
        int partSize = bosFile.partList.size();
        // totalSize measures the whole file in hundredths of a full part, and partPercent is this
        // part's weight in the same units; a single-part file gets 100 for both.
        int totalSize = 100;
        int partPercent = 100;
        if (partSize > 1) {
            // Every part except the last is taken to have the size of the first. Example: three
            // parts with a last part of 131072 bytes against 262144 give 2 * 100 + 50 = 250.
            totalSize = (partSize - 1) * 100 + (int)(bosFile.partList.get(partSize - 1).getSize() * 100 / bosFile.partList.get(0).getSize());
            partPercent = (int)(bosFile.partList.get(partSize - 1).getSize() * 100 / bosFile.partList.get(0).getSize());
        }
        //不是最后一个分片时按完整分片计算
        if (partSize != bosPart.getNum()) {
            partPercent = 100;
        }
        //2. 设置 percent
        int p = 0;
        // Parts before this one count as full parts: number n has n - 1 of them, and number 0 is
        // handled like number 1.
        if (bosPart.getNum() != 0) {
            p = bosPart.getNum() - 1;
        }
        // Per mille already done before this part; for part 2 in the 250 example, 100000 * 1 / 250
        // = 400, so basePercent is 40.
        int numPermille = 100000 * p / totalSize;
        int basePercent = numPermille / 10;
        LogUtil.I(getTag(),
                "startDownloadPart. totalPartsSize:" + totalSize + " nowPartSize:" + partPercent
                        + " percent:" + basePercent + " milli:" + numPermille);

            // The loader carries the local path, url, byte start, size and sign of this one part;
            // the request runs it and feeds byte progress to the listener set below.
            BosPartDownloadRequest bosPartDownloadRequest =
                    new BosPartDownloadRequest(downloadLoader);

            bosPartDownloadRequest.setProgressListener(
                    new DownloadProgressListener(basePercent, numPermille, partPercent, totalSize));

            // The response code is reported against bosFile.report and then mapped to a
            // TRANSACTION_CODE.
            ByteResponse bosResponse = bosPartDownloadRequest.execute();

            if (bosResponse != null) {
                switch (bosResponse.responseCode) {
                    // Whole and partial success codes both count as a finished part.
                    case SUCCESS:
                    case PART_SUCCESS:
                        LogUtil.I(getTag(), "startDownloadPart: get response success. " + bosResponse.responseCode);
                        reportBosResult(
                                bosResponse.responseCode,
                                "startDownloadPart: get response success. " + bosResponse.responseCode,
                                bosFile.report,
                                downloadLoader,
                                bosPartDownloadRequest);
                        return TRANSACTION_CODE.SUCCESS;
                    case GET_NETWORK_ERROR:
                        LogUtil.E(getTag(), "startDownloadPart: get response network error. " + bosResponse.responseCode);
                        reportBosResult(
                                bosResponse.responseCode,
                                "startDownloadPart: get response network error. " + bosResponse.responseCode,
                                bosFile.report,
                                downloadLoader,
                                bosPartDownloadRequest);
                        return TRANSACTION_CODE.NETWORK_ERROR;
                    case SEND_TIMEOUT:
                        LogUtil.E(getTag(), "startDownloadPart: get response timeout. " + bosResponse.responseCode);
                        reportBosResult(
                                bosResponse.responseCode,
                                "startDownloadPart: get response timeout. " + bosResponse.responseCode,
                                bosFile.report,
                                downloadLoader,
                                bosPartDownloadRequest);
                        return TRANSACTION_CODE.TIMEOUT;
                    default:
                        LogUtil.E(getTag(), "startDownloadPart: get response server error. " + bosResponse.responseCode);
                        reportBosResult(
                                bosResponse.responseCode,
                                "startDownloadPart: get response server error. " + bosResponse.responseCode,
                                bosFile.report,
                                downloadLoader,
                                bosPartDownloadRequest);
                        return TRANSACTION_CODE.SERVER_ERROR;
                }
            } else {
                // A null response is reported as ERROR and then thrown, so doTransaction gets an
                // exception rather than a code.
                reportBosResult(
                        BOS_RESP_CODE.ERROR,
                        "startDownloadPart: init BOSDownloadResponse error",
                        bosFile.report,
                        downloadLoader,
                        bosPartDownloadRequest);
                throw new FileTransactionNullPointerException(getTag() +
                        "startDownloadPart: init BOSDownloadResponse error");
            }
    }


    /**
     * 创建 GroupGetDownloadSignLoader 获取文件下载签名
     */
    private TRANSACTION_CODE getGroupDownloadSign(FShareFile bosFile, List<FShareFilePart> bosPartList, boolean isFirst) {
        // Pause and cancel are checked before a sign request is sent.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        //参数合法性检验
        if (bosFile == null || bosFile.fileDbId == -1 || bosFile.targetId <= 0 || bosFile.fileId == null || bosFile.fileId.length() <= 0) {
            // The descriptor must carry a database id other than -1, a positive group id and a
            // file id before it can be signed.
            throw new FileTransactionNullPointerException(getTag() +
                    "getGroupDownloadSign: init GroupGetDownloadSignLoader error");
        }

        markStart();
        // 第一批分片传 0，其余传 1
        int resume = isFirst ? 0 : 1;
        // The request carries the file's database id, group id, file id, the batch flag and the
        // configured host.
        GroupGetDownloadSignLoader getDownloadSignLoader =
                new GroupGetDownloadSignLoader(bosFile.fileDbId, bosFile.targetId, bosFile.fileId, resume, BosConfig.getHost());
        LogUtil.I(getTag(), "getGroupDownloadSign: " + getDownloadSignLoader.toString());
        GroupGetDownloadSignProcessor group =
                new GroupGetDownloadSignProcessor(getDownloadSignLoader);
        // Each result code below is reported through reportFileShareResult before it is mapped to
        // a TRANSACTION_CODE.
        GroupGetDownloadSignResponse bosResponse = group.execute();
        if (bosResponse != null) {
            switch (bosResponse.resultCode) {
                case OK:
                    LogUtil.I(getTag(), "getGroupDownloadSign: get response success. " + bosResponse.resultCode);
                    // An OK result still needs both a sign and a url; if either is missing the
                    // batch cannot be downloaded, so it is returned as a server error.
                    if (bosResponse.sign == null || bosResponse.sign.length() <= 0 || bosResponse.url == null || bosResponse.url.length() <= 0) {
                        reportFileShareResult(
                                3,
                                bosResponse.resultCode,
                                "getGroupDownloadSign: get response success. " + bosResponse.resultCode,
                                bosFile.report,
                                getDownloadSignLoader,
                                group);
                        return TRANSACTION_CODE.SERVER_ERROR;
                    }

                    // The url is overwritten for every batch, so downloadPart always uses the one
                    // returned with the latest sign.
                    bosFile.url = BosConfig.getEndpoint() + bosResponse.url;
                    // One sign covers every part in this batch. The batch is a subList view, so
                    // these are the same part objects held in partList.
                    for (FShareFilePart item : bosPartList) {
                        item.setSign(bosResponse.sign);
                    }

                    reportFileShareResult(
                            3,
                            bosResponse.resultCode,
                            "getGroupDownloadSign: get response success. " + bosResponse.resultCode,
                            bosFile.report,
                            getDownloadSignLoader,
                            group);
                    return TRANSACTION_CODE.SUCCESS;
                // An expired login and a file missing on the server map to their own codes,
                // separate from network, timeout and generic server errors.
                case BDUSS_ERROR:
                    LogUtil.E(getTag(), "getGroupDownloadSign: get response BDUSS_EXPIRE. " + bosResponse.resultCode);
                    reportFileShareResult(
                            3,
                            bosResponse.resultCode,
                            "getGroupDownloadSign: get response BDUSS_EXPIRE. " + bosResponse.resultCode,
                            bosFile.report,
                            getDownloadSignLoader,
                            group);
                    return TRANSACTION_CODE.BDUSS_ERROR;
                case FILE_NOEXIST:
                    LogUtil.E(getTag(), "getGroupDownloadSign: get response file not existed on server. " + bosResponse.resultCode);
                    reportFileShareResult(
                            3,
                            bosResponse.resultCode,
                            "getGroupDownloadSign: get response file not existed on server. " + bosResponse.resultCode,
                            bosFile.report,
                            getDownloadSignLoader,
                            group);
                    return TRANSACTION_CODE.NOT_EXISTED;
                case GET_NETWORK_ERROR:
                    LogUtil.E(getTag(), "getGroupDownloadSign: get response network error. " + bosResponse.resultCode);
                    reportFileShareResult(
                            3,
                            bosResponse.resultCode,
                            "getGroupDownloadSign: get response network error. " + bosResponse.resultCode,
                            bosFile.report, getDownloadSignLoader,
                            group);
                    return TRANSACTION_CODE.NETWORK_ERROR;
                case SEND_TIMEOUT:
                    LogUtil.E(getTag(), "getGroupDownloadSign: get response timeout. " + bosResponse.resultCode);
                    reportFileShareResult(
                            3,
                            bosResponse.resultCode,
                            "getGroupDownloadSign: get response timeout. " + bosResponse.resultCode,
                            bosFile.report,
                            getDownloadSignLoader,
                            group);
                    return TRANSACTION_CODE.TIMEOUT;
                default:
                    LogUtil.E(getTag(), "getGroupDownloadSign: get response server error. " + bosResponse.resultCode);
                    reportFileShareResult(
                            3,
                            bosResponse.resultCode,
                            "getGroupDownloadSign: get response server error. " + bosResponse.resultCode,
                            bosFile.report,
                            getDownloadSignLoader,
                            group);
                    return TRANSACTION_CODE.SERVER_ERROR;
            }
        } else {
            // A null response is reported as ERROR and then thrown instead of returned.
            reportFileShareResult(3, FSHARE_RESP_CODE.ERROR, "getGroupDownloadSign response error", bosFile.report, getDownloadSignLoader, group);
            throw new FileTransactionNullPointerException(getTag() +
                    "getGroupDownloadSign: init GroupGetDownloadSignProcessor error");
        }
    }

    /**
     * 构建文件分片列表
     */
    private TRANSACTION_CODE prepareFilePartList(FShareFile bosFile) {
        // Pause and cancel are checked before the part list is built.
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // 如果已经有分片列表了，就不重复创建列表
        if (bosFile.partList != null && !bosFile.partList.isEmpty()) {
            // An existing list is reused. When resuming, whole parts already on disk are skipped.
            // Example: a 600000-byte local file gives 600000 / 262144 = 2, so downloading restarts
            // at index 2 and the partly written third part is fetched again from its start.
            if (resumeDownload) {
                int curPartNum = 0;
                File f = new File(bosFile.filePath);
                if (f.exists()) {
                    long len = f.length();
                    if (len > 0) {
                        curPartNum = (int)(len / 262144L);
                    }
                }
                // resumePartList is a subList view, so it shares the part objects with partList.
                bosFile.resumePartList = bosFile.partList.subList(curPartNum, bosFile.partList.size());
            }
            LogUtil.I(getTag(), "prepareFShareFileParts: Already has part list.");
            return TRANSACTION_CODE.SUCCESS;
        }

        // Splits the file size into parts of 262144 bytes; the resume arithmetic in this method
        // divides by the same size, so these numbers must change together.
        List<FShareFilePart> bosPartList = FileDigestUtil.splitRangeIntoParts(bosFile.fileSize, 262144);
        if (bosPartList != null && !bosPartList.isEmpty()) {
            bosFile.partList = bosPartList;
            LogUtil.I(getTag(), "prepareFShareFileParts: Init part list success.");
            if (resumeDownload) {
                int curPartNum = 0;
                File f = new File(bosFile.filePath);
                if (f.exists()) {
                    long len = f.length();
                    // Only a non-empty file shorter than fileSize is resumed. An empty file, or
                    // one longer than fileSize, is deleted and the download restarts at part 0. A
                    // file of exactly fileSize does not reach this point when resuming, because
                    // renameFile already returned ALREADY_EXIST.
                    if (len > 0 && len < bosFile.fileSize) {
                        curPartNum = (int)(len / 262144L);
                    } else {
                        f.delete();
                    }
                }
                bosFile.resumePartList = bosFile.partList.subList(curPartNum, bosFile.partList.size());
            }
            return TRANSACTION_CODE.SUCCESS;
        } else {
            // A null or empty split result stops the transaction with PREPARE_PARTS_ERROR.
            LogUtil.I(getTag(), "prepareDownloadFShareFile: Can not get part list.");
            return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
        }
    }

    /**
     * 切割已有分片列表
     *
     * @return
     */
    private List<List<FShareFilePart>> splitPartLists(FShareFile bosFile) {
        // Groups the parts into batches. Each batch later gets one sign request, so the batch size
        // sets how many parts share a sign.
        List<List<FShareFilePart>> bosResultFileParts = new ArrayList<>();
        if (HiApplication.context != null) {
            if (bosFile == null || bosFile.partList == null || bosFile.partList.isEmpty()) {
                throw new FileTransactionNullPointerException(getTag() +
                        "prepareSubFilePartLists: can not get Part List");
            }
            // Batch size by network type: 10 on Wi-Fi, 5 on 4G, 2 on 3G, 1 on 2G and 2 for
            // anything else.
            int defaultBlockSize = 2;
            BOSNetworkTypeUtil.NETWORK_TYPE networktype = BOSNetworkTypeUtil.getNetworkType(HiApplication.context);
            switch (networktype) {
                case TYPE_WIFI:
                    defaultBlockSize = 10;
                    break;
                case TYPE_4G:
                    defaultBlockSize = 5;
                    break;
                case TYPE_3G:
                    defaultBlockSize = 2;
                    break;
                case TYPE_2G:
                    defaultBlockSize = 1;
                    break;
                default:
                    defaultBlockSize = 2;
                    break;
            }
            // When resuming, only the unfinished tail from prepareFilePartList is batched; that
            // method sets resumePartList whenever resumeDownload is true.
            if (resumeDownload) {
                // Ceiling division: 23 parts at batch size 10 give 2 full batches plus 1 for the
                // remainder.
                int resultBlockSize = bosFile.resumePartList.size() / defaultBlockSize;
                if (bosFile.resumePartList.size() % defaultBlockSize != 0) {
                    resultBlockSize++;
                }
                for (int i = 0; i < resultBlockSize; i++) {
                    int startIndex = i * defaultBlockSize;
                    // The last batch takes only what is left, so 23 parts at size 10 give batches
                    // of 10, 10 and 3.
                    int subSize = defaultBlockSize < (bosFile.resumePartList.size() - startIndex) ? defaultBlockSize : (bosFile.resumePartList.size() - startIndex);
                    // Batches are views into the list, not copies.
                    List<FShareFilePart> subList = bosFile.resumePartList.subList(startIndex, startIndex + subSize);
                    bosResultFileParts.add(subList);
                    LogUtil.I(getTag(), "prepareSubFilePartLists: resumePartList Sublist " + subList.toString());
                }
            } else {
                int resultBlockSize = bosFile.partList.size() / defaultBlockSize;
                if (bosFile.partList.size() % defaultBlockSize != 0) {
                    resultBlockSize++;
                }
                for (int i = 0; i < resultBlockSize; i++) {
                    int startIndex = i * defaultBlockSize;
                    int subSize = defaultBlockSize < (bosFile.partList.size() - startIndex) ? defaultBlockSize : (bosFile.partList.size() - startIndex);
                    List<FShareFilePart> subList = bosFile.partList.subList(startIndex, startIndex + subSize);
                    bosResultFileParts.add(subList);
                    LogUtil.I(getTag(), "prepareSubFilePartLists: partList Sublist " + subList.toString());
                }
            }
        } else {
            // Without an application context the network type cannot be read, so the split fails
            // with an exception.
            throw new FileTransactionNullPointerException(getTag() +
                    "prepareSubFilePartLists: Can not get context");
        }
        return bosResultFileParts;
    }

    /**
     * 文件校验
     */
    private TRANSACTION_CODE validateFile(FShareFile bosFile) {
        // 本地文件校验
        if (bosFile != null && bosFile.filePath != null && bosFile.filePath.length() != 0 && bosFile.fileSize > 0) {
            // Only the length is compared, not the content. A missing file or a length mismatch
            // returns LOCAL_GET_FILE_ERROR; a descriptor with no path or a non-positive size
            // throws instead.
            File file = new File(bosFile.filePath);
            if (file.exists()) {
                long fLen = file.length();
                LogUtil.E("DownloadGroupFileTransaction",
                        "--validateFile--" + fLen + "|" + bosFile.fileSize);
                if (fLen == bosFile.fileSize) {
                    return TRANSACTION_CODE.SUCCESS;
                }
            }
        } else {
            throw new FileTransactionNullPointerException(getTag() +
                    "validateFile: param error");
        }

        return TRANSACTION_CODE.LOCAL_GET_FILE_ERROR;
    }

    /**
     * Sets the local path, stops early when a resumed file is already complete, and makes sure a
     * file list database row points at this transaction.
     */
    private TRANSACTION_CODE renameFile(FShareFile shareFile) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        // Any path set before is replaced by the download directory plus fileName.
        shareFile.filePath = Constant.FILE_DOWNLOAD_DIR + shareFile.fileName;
        // Rejects a fileName whose canonical path leaves the download directory, such as one
        // containing parent-directory segments.
        if (!isInDownloadDir(shareFile.filePath)) {
            LogUtil.E(getTag(), "renameFile: file path outside download dir");
            return TRANSACTION_CODE.LOCAL_GET_FILE_ERROR;
        }
        File file = new File(shareFile.filePath);
        if (file.exists()) {
            // When resuming, an existing file of the full expected size ends the transaction with
            // ALREADY_EXIST; a shorter one is kept for prepareFilePartList to resume.
            if (resumeDownload) {
                long fLen = file.length(); // 获取下载文件的大小
                if (fLen == shareFile.fileSize) {
                    return TRANSACTION_CODE.ALREADY_EXIST;
                }
            } else {
                // Without resume, an existing file is not overwritten. When renameIfExists reports
                // a rename, listeners get RENAMED with the current shareFile.filePath.
                if (FileUtil3.renameIfExists(shareFile)) {
                    if (getListeners() != null) {
                        for (FShareProgressListener listener : getListeners()) {
                            if (listener != null) {
                                listener.onTransactionResult(TRANSACTION_CODE.RENAMED, shareFile.filePath);
                            }
                        }
                    }
                }
            }

        }

        // A row already keyed by this file id is reused and only relinked, with this object's
        // hashCode as the transaction id. Otherwise a new row is saved and an event is posted.
        if (!TextUtils.isEmpty(shareFile.fileId) && FileListDBUtil.getInstance().getByFid(shareFile.fileId) != null) {
            LogUtil.E("DownloadGroupFileTransaction",
                    "---renameFShareFile--db aleady");

            FileListDBUtil.getInstance().updateTransactionId(
                    shareFile.fileId,
                    hashCode());

        } else {
            LogUtil.E("DownloadGroupFileTransaction",
                    "---renameFShareFile--addDB");

            // The new row copies the descriptor: group id from targetId, parent directory id in
            // the from-id slot, path, name, size and hashes, plus this object's hashCode as the
            // transaction id, the same value used when an existing row is relinked.
            FileDataBean taskItem = new FileDataBean();
            taskItem.setGid(shareFile.targetId);
            taskItem.setFromImid(shareFile.parentDirId);
            taskItem.setToImid(shareFile.targetId);
            taskItem.setFid(shareFile.fileId);
            taskItem.setStatus(1);
            taskItem.setOpType(2);
            taskItem.setPath(shareFile.filePath);
            taskItem.setName(shareFile.fileName);
            taskItem.setBmd5(shareFile.fileExtra);
            taskItem.setTargetType(shareFile.targetType);

            taskItem.setTime(System.currentTimeMillis());
            taskItem.setSize(shareFile.fileSize);
            taskItem.setMd5(shareFile.fileHash);
            taskItem.setTransactionId(this.hashCode());
            FileListDBUtil.getInstance().saveItem(taskItem);
            // The event carries the same file id, hash, size and saved item, and is posted only
            // for newly inserted rows.
            HiApplication.getInstance()
                    .postEvent(new FileAddTransferingEvent(
                            shareFile.fileId,
                            shareFile.fileHash,
                            shareFile.fileSize,
                            1,
                            System.currentTimeMillis(),
                            2,
                            taskItem));
        }
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * Compares canonical paths, so symbolic links and . or .. segments are resolved before the
     * prefix check.
     */
    private static boolean isInDownloadDir(String path) {
        try {
            String base = new File(Constant.FILE_DOWNLOAD_DIR).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as download2 from matching a base named
            // download. The base directory itself also fails, because it lacks the separator.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be made canonical is treated as outside the directory.
            return false;
        }
    }

    /**
     * No work is done here; within this class a stop takes effect at the isPaused and isCancelled
     * checks that open each step.
     */
    @Override
    public void cancelAll() {

    }

    @Override
    public String getTag() {
        return "DownloadGroupFileTransaction";
    }

    @Override
    public TRANSACTION_CODE doTransaction() {
        // Uses the given descriptor when there is one, otherwise builds one from the fields.
        FShareFile bosFile = null;
        if (shareFile == null) {
            bosFile = prepareDownloadFile(fileName, fileType, fileId, fileSize, targetId, targetType, parentDirId, fileHash);
        } else {
            bosFile = shareFile;
        }

        // The report must be set up before any step, because every step writes its result into
        // bosFile.report.
        fillReportBase(true, bosFile);

        // A resumed run sets a distinct transfer option on the report.
        if (resumeDownload) {
            bosFile.report.setTransOpt(5);
        }

        // renameFile must run first. It sets filePath, which prepareFilePartList reads to measure
        // the partial file, and ALREADY_EXIST, PAUSED, CANCELLED or LOCAL_GET_FILE_ERROR end the
        // run here.
        TRANSACTION_CODE transaction_code = renameFile(bosFile);

        if (transaction_code != TRANSACTION_CODE.SUCCESS) {
            return transaction_code;
        }

        transaction_code = prepareFilePartList(bosFile);
        if (transaction_code != TRANSACTION_CODE.SUCCESS) {
            return transaction_code;
        }
        // Only the first batch asks for a sign with resume flag 0; later batches send 1.
        boolean isFirst = true;
        for (List<FShareFilePart> partList : splitPartLists(bosFile)) {
            // Each batch is signed just before its parts download, and the parts within a batch
            // run one after another; the first failed sign or part ends the run with that code.
            transaction_code = getGroupDownloadSign(bosFile, partList, isFirst);
            if (transaction_code != TRANSACTION_CODE.SUCCESS) {
                return transaction_code;
            }
            isFirst = false;
            for (FShareFilePart item : partList) {
                transaction_code = downloadPart(bosFile, item);
                if (transaction_code != TRANSACTION_CODE.SUCCESS) {
                    return transaction_code;
                }
            }
        }

        // The final check compares the local length with fileSize; a mismatch returns
        // LOCAL_GET_FILE_ERROR even when every part reported success.
        transaction_code = validateFile(bosFile);
        if (transaction_code != TRANSACTION_CODE.SUCCESS) {
            return transaction_code;
        }

        return TRANSACTION_CODE.SUCCESS;
    }
}
