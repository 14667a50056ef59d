/*
 * Downloads a shared topic file into the download directory in 262144-byte parts, resuming from
 * bytes already on disk when asked to. doTransaction runs the steps in a fixed order: it builds or
 * reuses an FShareFile, records it in the file-list database, prepares the part list, groups the
 * parts into batches sized by network type, fetches a sign for each batch, and downloads each part
 * in turn. At the end it checks that the local file length equals the expected size. Every step
 * returns a TRANSACTION_CODE, and the first code other than SUCCESS ends the transaction with that
 * code. Download progress goes to the registered listeners through PartProgressListener.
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
import com.baidu.hi.file.fileshare.response.TopicGetDownloadSignResponse;
import com.baidu.hi.file.fileshare.loader.TopicGetDownloadSignLoader;
import com.baidu.hi.file.fileshare.processor.TopicGetDownloadSignProcessor;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicDownloadMultipartFileTransaction extends FileTransaction {

    /**
     * When this is null, doTransaction builds a fresh FShareFile from the name, type, id, size,
     * target and key fields below.
     */
    private FShareFile shareFile;
    /**
     * Selects resume handling: an existing file of the right size counts as already done, and
     * whole parts already on disk are skipped.
     */
    private boolean resume = false;
    private String fileName;
    private String fileType;
    private long fileSize;
    private long shareId;
    private String fileId;

    private String fileKey;
    private long targetId;
    private int targetType;

    public TopicDownloadMultipartFileTransaction(FShareFile shareFile, boolean resume) {
        this.shareFile = shareFile;
        this.resume = resume;
    }

    /**
     * The stored name is name + type reduced to its last path segment, so "docs/a" with type
     * ".txt" becomes "a.txt" under DOWNLOAD_PATH. Sign and uploadId start as null and the status
     * starts as PENDING, because the transaction itself fills these in later.
     */
    private FShareFile prepareDownloadFile(String name, String type, String fileId, long size, long targetId,
                                           int targetType, long shareId, String key) {
        FShareFile downloadFile = new FShareFile();
        downloadFile.targetId = targetId;
        downloadFile.targetType = targetType;
        downloadFile.fileId = fileId;
        downloadFile.shareId = shareId;
        downloadFile.key = key;
        downloadFile.fileName = lastPathSegment(name + type);
        downloadFile.filePath = Constant.DOWNLOAD_PATH + downloadFile.fileName;
        downloadFile.fileType = FileTypeHelper.getFileType(FileUtil3.getExtension(type));

        downloadFile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        downloadFile.sign = null;
        downloadFile.uploadId = null;

        downloadFile.fileSize = size;
        downloadFile.fileStatus = FILE_STATUS.PENDING;
        LogUtil.I(getTag(),"prepareDownloadFShareFile: " + downloadFile.toString());
        return downloadFile;
    }

    /**
     * Keeps the text after the last '/' or '\\'. When neither is present, lastIndexOf gives -1 and
     * +1 gives 0, so the whole string is kept. A bare "." or ".." becomes "_" so the joined path
     * cannot point at the directory itself or its parent.
     */
    private static String lastPathSegment(String name) {
        if (name == null)
            return null;
        String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(segment) || "..".equals(segment))
            return "_";
        return segment;
    }

    /**
     * Runs before any network call. It re-derives the file name and path, which also applies to a
     * supplied shareFile, then settles name clashes on disk and makes sure a database row is tied
     * to this transaction through hashCode().
     */
    private TRANSACTION_CODE prepareFileRecord(FShareFile downloadFile) {
        //If interrupted
        if (isPaused())
            return TRANSACTION_CODE.PAUSED;

        //If cancelled
        if (isCancelled())
            return TRANSACTION_CODE.CANCELLED;

        // download file path
        downloadFile.fileName = lastPathSegment(downloadFile.fileName);
        downloadFile.filePath = Constant.DOWNLOAD_PATH + downloadFile.fileName;

        // if the file exist
        File file = new File(downloadFile.filePath);
        // With resume, a file of the exact expected length ends the transaction as ALREADY_EXIST;
        // a file of any other length is kept for prepareParts to continue. Without resume, the
        // existing file is left alone and renameFile changes downloadFile's path, and listeners
        // get RENAMED with the new path.
        if (file.exists()) {
            //if is resume, check if file size is same, if same, download success
            if (resume) {
                if (file.length() == downloadFile.fileSize)
                    return TRANSACTION_CODE.ALREADY_EXIST;
                // if it is not resume, rename the file, make a new file
                // for remove same name file inform UI lazy
            } else if (FileUtil3.renameFile(downloadFile) && getListeners() != null) {
                for (FShareProgressListener ls : getListeners()) {
                    if (ls != null)
                        ls.onTransactionResult(TRANSACTION_CODE.RENAMED, downloadFile.filePath);
                }
            }
        }

        // An empty fileId always takes the insert branch. A row that already exists only has its
        // transaction id updated to this object's hashCode(), so the existing row now refers to
        // this transaction.
        if (!TextUtils.isEmpty(downloadFile.fileId) && FileListDBUtil.getInstance().getByFid(downloadFile.fileId) != null) {
            LogUtil.E("TopicDownloadMultipartFileTransaction", "---renameFShareFile--DB Already");
            FileListDBUtil.getInstance().updateTransactionId(downloadFile.fileId, hashCode());
        } else {
            LogUtil.E("TopicDownloadMultipartFileTransaction", "---renameFShareFile--add DB");
            // A new row is written with status 1 and opType 2, the same values passed to
            // FileAddTransferingEvent, so the list and the event describe the same transfer.
            FileDataBean item = new FileDataBean();
            item.setGid(downloadFile.targetId);
            item.setFromImid(downloadFile.shareId);
            item.setToImid(downloadFile.targetId);
            item.setFid(downloadFile.fileId);
            item.setStatus(1);
            item.setOpType(2);
            item.setPath(downloadFile.filePath);
            item.setName(downloadFile.fileName);
            item.setMd5(downloadFile.fileHash);
            item.setTargetType(downloadFile.targetType);
            item.setTime(System.currentTimeMillis());
            item.setSize(downloadFile.fileSize);
            item.setUploadUserName(downloadFile.key);
            item.setTransactionId(hashCode());
            FileListDBUtil.getInstance().saveItem(item);
            HiApplication.getInstance().postEvent(new FileAddTransferingEvent(downloadFile.fileId, downloadFile.key,
                    downloadFile.fileSize, 1, System.currentTimeMillis(), 2, item));
        }
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * Reuses a part list that is already filled in; otherwise it splits fileSize into 262144-byte
     * ranges. With resume, resumePartList becomes a view of partList that starts at the first part
     * not yet fully on disk.
     */
    private TRANSACTION_CODE prepareParts(FShareFile downloadFile) {
        //If interrupted
        if (isPaused())
            return TRANSACTION_CODE.PAUSED;

        //If cancelled
        if (isCancelled())
            return TRANSACTION_CODE.CANCELLED;

        boolean split = true;
        if (downloadFile.partList != null && !downloadFile.partList.isEmpty()) {
            split = false;
        }

        // 需要调用模块接口，将text转换成FShareFileParts list，结果放置到downloadFile里
        if (split) {
            // An empty or null result ends the transaction with PREPARE_PARTS_ERROR before any
            // sign is requested.
            List<FShareFilePart> input = FileDigestUtil.splitRangeIntoParts(downloadFile.fileSize, 262144);
            if (input == null || input.isEmpty()) {
                LogUtil.I(getTag(),"prepareDownloadFShareFile: Can not get part list.");
                return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
            } else {
                downloadFile.partList = input;
                LogUtil.I(getTag(),"prepareFShareFileParts: Init part list success.");
            }
        } else {
            if (resume) {
                File file = new File(downloadFile.filePath);
                int index = 0;
                if (file.exists()) {
                    // Integer division counts only whole parts. A 600000-byte file gives 600000 /
                    // 262144 = 2, so parts from index 2 onward are fetched again, including the
                    // partly written third part.
                    index = (int) (file.length() / 262144L);
                }
                // subList returns a view backed by partList, so parts in resumePartList are the
                // same objects that later receive signs.
                downloadFile.resumePartList = downloadFile.partList.subList(index, downloadFile.partList.size());
            }
            LogUtil.I(getTag(),"prepareFShareFileParts: Already has part list.");
            return TRANSACTION_CODE.SUCCESS;
        }

        if (resume) {
            File file = new File(downloadFile.filePath);
            // if the file exists
            int index = 0;
            if (file.exists()) {
                long currentSize = file.length();
                // Only a partial file is resumed. An empty file, a full-size file or a larger file
                // is deleted and the download restarts from part 0.
                if (currentSize > 0 && currentSize < downloadFile.fileSize) {
                    index = (int) (currentSize / 262144L);
                } else {
                    file.delete();
                    index = 0;
                }
            }
            downloadFile.resumePartList = downloadFile.partList.subList(index, downloadFile.partList.size());

        }
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * Splits the parts still to be fetched into consecutive batches; getTopicDownloadSign then
     * requests one sign for each batch. It reads resumePartList when resuming and partList
     * otherwise, and throws if there is no context or no parts.
     */
    private List<List<FShareFilePart>> buildPartLists(FShareFile downloadFile) {
        if (HiApplication.context == null) {
            throw new FileTransactionNullPointerException(getTag() + "prepareSubFilePartLists: Can not get context");
        }
        if (downloadFile == null || downloadFile.partList == null || downloadFile.partList.isEmpty()) {
            throw new FileTransactionNullPointerException(getTag() + "prepareSubFilePartLists: can not get Part List");
        }

        List<List<FShareFilePart>> resultList = new ArrayList<>();

        // Get network Type to estimate the part group number
        BOSNetworkTypeUtil.NETWORK_TYPE networkType = BOSNetworkTypeUtil.getNetworkType(HiApplication.context);
        // Batch size depends on the network: 10 on WiFi, 5 on 4G, 2 on 3G, 1 on 2G, and 2 for any
        // other type.
        int count = 2;
        switch (networkType) {
            case TYPE_WIFI:
                count = 10;
                break;
            case TYPE_4G:
                count = 5;
                break;
            case TYPE_3G:
                count = 2;
                break;
            case TYPE_2G:
                count = 1;
                break;
        }

        if (resume) {
            int partsCount = downloadFile.resumePartList.size();
            // This is ceiling division. 23 parts on 4G give 23 / 5 = 4, plus 1 for the remainder,
            // so 5 batches.
            int listCount = partsCount / count;
            if (partsCount % count != 0) {
                listCount += 1;
            }
            for (int i = 0; i < listCount; i++) {
                // This takes the smaller of the batch size and the number of parts left, so those
                // 23 parts split as 5, 5, 5, 5 and 3.
                int listCapacity = count < partsCount - i * count ? count : partsCount - i * count;
                List<FShareFilePart> partList = downloadFile.resumePartList.subList(i * count, listCapacity
                        + i * count);
                resultList.add(partList);
                LogUtil.I(getTag(), "prepareSubFilePartLists: resumePartList Sublist " + partList.toString());
            }

        } else {
            int partsCount = downloadFile.partList.size();
            int listCount = partsCount / count;
            if (partsCount % count != 0) {
                listCount += 1;
            }
            for (int i = 0; i < listCount; i++) {
                int listCapacity = count < partsCount - i * count ? count : partsCount - i * count;
                List<FShareFilePart> partList = downloadFile.partList.subList(i * count, listCapacity + i
                        * count);
                resultList.add(partList);
                LogUtil.I(getTag(), "prepareSubFilePartLists: partList Sublist " + partList.toString());
            }
        }

        return resultList;
    }

    /**
     * Requests a download sign for one batch. It throws unless fileDbId is set, targetId is
     * positive and fileId is non-empty. isFirst sends 0 for the first batch and 1 for later
     * batches.
     */
    private TRANSACTION_CODE getTopicDownloadSign(FShareFile uploadFile, List<FShareFilePart> curPartList, boolean
            isFirst) {
        //If interrupted
        if (isPaused())
            return TRANSACTION_CODE.PAUSED;

        //If cancelled
        if (isCancelled())
            return TRANSACTION_CODE.CANCELLED;

        //If no id, target or file id
        if (uploadFile == null || uploadFile.fileDbId == -1 || uploadFile.targetId <= 0 || uploadFile.fileId == null
                || uploadFile.fileId.length() == 0)
            throw new FileTransactionNullPointerException(getTag()
                    + "getTopicDownloadSign: init TopicGetDownloadSignLoader error");

        markStart();

        //Construct loader
        TopicGetDownloadSignLoader getTopicDownloadSignLoader = new TopicGetDownloadSignLoader(uploadFile.fileDbId,
                uploadFile.targetId, uploadFile.fileId, isFirst ? 0 : 1, BosConfig.getHost());
        LogUtil.I(getTag(),"getTopicDownloadSign: " + getTopicDownloadSignLoader.toString());

        //Proxy to FileShare to process request
        TopicGetDownloadSignProcessor getTopicDownloadSignProcessor = new TopicGetDownloadSignProcessor
                (getTopicDownloadSignLoader);

        // The request runs synchronously on the calling thread. A null response is reported and
        // then thrown rather than returned as a code.
        TopicGetDownloadSignResponse response = getTopicDownloadSignProcessor.execute();
        //Parse response
        if (response != null) {
            TRANSACTION_CODE code;
            String msg = null;
            switch (response.resultCode) {
                case OK:
                    msg = "getTopicDownloadSign: get response success. " + response.resultCode;
                    LogUtil.I(getTag(),msg);
                    // An OK result still fails as SERVER_ERROR when sign or url is empty, because
                    // downloadPart needs both.
                    if (response.sign != null && response.sign.length() > 0 && response.url != null &&
                            response.url.length() > 0) {

                        // The url is rebuilt from the endpoint on every batch. The sign is stamped
                        // onto each part of the current batch only, so each batch uses the sign
                        // issued for it.
                        uploadFile.url = BosConfig.getEndpoint() + response.url;
                        for (FShareFilePart part : curPartList) {
                            part.setSign(response.sign);
                        }
                        code = TRANSACTION_CODE.SUCCESS;
                    } else {
                        code = TRANSACTION_CODE.SERVER_ERROR;
                    }
                    break;
                case FILE_NOEXIST:
                    msg = "getTopicDownloadSign: get response file not existed on server. " + response
                            .resultCode;
                    LogUtil.E(getTag(),msg);
                    code = TRANSACTION_CODE.NOT_EXISTED;
                    break;
                case SEND_TIMEOUT:
                    msg = "getTopicDownloadSign: get response timeout. " + response.resultCode;
                    LogUtil.E(getTag(),msg);
                    code = TRANSACTION_CODE.TIMEOUT;
                    break;
                case GET_NETWORK_ERROR:
                    msg = "getTopicDownloadSign: get response network error. " + response.resultCode;
                    LogUtil.E(getTag(),msg);
                    code = TRANSACTION_CODE.NETWORK_ERROR;
                    break;
                case BDUSS_ERROR:
                    msg = "getTopicDownloadSign: get response BDUSS_EXPIRE. " + response.resultCode;
                    LogUtil.E(getTag(),msg);
                    code = TRANSACTION_CODE.BDUSS_ERROR;
                    break;
                default:
                    msg = "getTopicDownloadSign: get response server error. " + response.resultCode;
                    LogUtil.E(getTag(),msg);
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }

            //Record
            reportFileShareResult(3, response.resultCode, msg, uploadFile.report,
                    getTopicDownloadSignLoader, getTopicDownloadSignProcessor);
            return code;
        } else {
            //Record error
            reportFileShareResult(3, FSHARE_RESP_CODE.ERROR, "init " +
                            "TopicGetDownloadSignResponse error",
                    uploadFile.report, getTopicDownloadSignLoader, getTopicDownloadSignProcessor);

            throw new FileTransactionNullPointerException(getTag() + "getTopicDownloadSign: init "
                    + "TopicGetDownloadSignProcessor error");

        }
    }

    /**
     * Fetches one part's byte range into filePath using the current url and that part's sign. It
     * throws if the path, url, start, size or sign is missing, and maps the response to a
     * TRANSACTION_CODE.
     */
    private TRANSACTION_CODE downloadPart(FShareFile downloadFile, FShareFilePart filePart) {
        //If interrupted
        if (isPaused())
            return TRANSACTION_CODE.PAUSED;

        //If cancelled
        if (isCancelled())
            return TRANSACTION_CODE.CANCELLED;

        if (downloadFile.filePath == null || downloadFile.filePath.length() <= 0 ||
                downloadFile.url == null || downloadFile.url.length() <= 0 || filePart
                .getStart() == -1 || filePart.getSize() <= 0 || filePart.getSign() == null || filePart.getSign().length() <= 0)
            throw new FileTransactionNullPointerException(getTag() + "startDownloadPart: init " +
                    "BOSDownloadLoader error");

        markStart();
        //Build download loader
        DownloadLoader loader = new DownloadLoader(downloadFile.filePath, downloadFile.url, filePart.getStart(),
                filePart.getSize(), filePart.getSign());

        //Build download request
        BosPartDownloadRequest getDownloadRequest = new BosPartDownloadRequest(loader);

        // Progress is weighted so each full part counts 100 units and the last part counts its
        // size relative to the first. With 3 parts where the last holds 131072 bytes, partSize =
        // 131072 * 100 / 262144 = 50 and totalSize = 2 * 100 + 50 = 250.
        final int partListCount = downloadFile.partList.size();
        int totalSize = 100;
        int partSize = 100;
        if (partListCount > 1) {
            long last = downloadFile.partList.get(partListCount - 1).getSize();
            long first = downloadFile.partList.get(0).getSize();

            partSize = (int) (last * 100L / first);
            totalSize = (partListCount - 1) * 100 + partSize;
        }

        // Part numbers appear to run from 1, so only the part whose number equals the part count
        // gets the reduced weight; every other part counts 100.
        if (partListCount != filePart.getNum()) {
            partSize = 100;
        }

        // base is the share of the download finished before this part, in tenths of a percent.
        // Part 2 of the example gives 1 * 100000 / 250 = 400, which is 40%. A part numbered 0
        // starts at 0.
        int base = filePart.getNum() == 0 ? 0 : (filePart.getNum() - 1);

        base = base * 100000 / totalSize;
        int percent = base / 10;

        LogUtil.I(getTag(), "startDownloadPart. totalPartsSize:" + totalSize + " nowPartSize:" + partSize + " " +
                "percent:" + percent + " milli:" + base);

        getDownloadRequest.setProgressListener(new PartProgressListener(percent, base, partSize, totalSize));
        ByteResponse response = getDownloadRequest.execute();
        //Parse response
        if (response != null) {
            TRANSACTION_CODE code;
            String msg = null;
            switch (response.responseCode) {
                // BOS may answer with either a full or a partial-content success, and both are
                // treated as success for a range request.
                case SUCCESS:
                case PART_SUCCESS:
                    msg = "startDownloadPart: get response success. " + response.responseCode;
                    LogUtil.I(getTag(),msg);
                    code = TRANSACTION_CODE.SUCCESS;
                    break;
                case SEND_TIMEOUT:
                    msg = "startDownloadPart: get response timeout. " + response.responseCode;
                    LogUtil.E(getTag(),msg);
                    code = TRANSACTION_CODE.TIMEOUT;
                    break;
                case GET_NETWORK_ERROR:
                    msg = "startDownloadPart: get response network error. " + response.responseCode;
                    LogUtil.E(getTag(),msg);
                    code = TRANSACTION_CODE.NETWORK_ERROR;
                    break;
                default:
                    msg = "startDownloadPart: get response server error. " + response.responseCode;
                    LogUtil.E(getTag(),msg);
                    code = TRANSACTION_CODE.SERVER_ERROR;
                    break;
            }
            //Report error
            reportBosResult(response.responseCode, msg, downloadFile.report, loader, getDownloadRequest);
            return code;
        } else {
            // As with the sign request, a null response is reported first so the failure is
            // recorded, and then it is thrown.
            reportBosResult(BOS_RESP_CODE.ERROR, "startDownloadPart: init BOSDownloadResponse error",
                    downloadFile.report, loader, getDownloadRequest);
            throw new FileTransactionNullPointerException(getTag() + "startDownloadPart: init BOSDownloadResponse " +
                    "error");
        }
    }

    /**
     * Succeeds only when the file exists and its length is exactly fileSize. A missing, short or
     * longer file gives LOCAL_GET_FILE_ERROR. It throws on a missing path or a fileSize of zero or
     * less.
     */
    private TRANSACTION_CODE validateFile(FShareFile downloadFile) {
        if (downloadFile == null || downloadFile.filePath == null || downloadFile.filePath.length() == 0
                || downloadFile.fileSize <= 0)
            throw new FileTransactionNullPointerException(getTag() + "validateFile: param error");
        File file = new File(downloadFile.filePath);
        if (file.exists()) {
            long size = file.length();
            LogUtil.E("TopicDownloadMultipartFileTransaction","---validateFile--" + size + "|" +
                    downloadFile.fileSize);
            if (size == downloadFile.fileSize) {
                return TRANSACTION_CODE.SUCCESS;
            }
        }

        return TRANSACTION_CODE.LOCAL_GET_FILE_ERROR;
    }

    @Override
    public void cancelAll() {

    }

    @Override
    public String getTag() {
        return "TopicDownloadMultipartFileTransaction";
    }

    /**
     * Stops at the first step that does not return SUCCESS. PAUSED or CANCELLED can therefore come
     * from any step, leaving earlier parts on disk for a later resume.
     */
    @Override
    public TRANSACTION_CODE doTransaction() {
        //Prepare downloadFile
        FShareFile downloadFile = shareFile == null ? prepareDownloadFile(fileName, fileType, fileId, fileSize,
                targetId, targetType, shareId, fileKey) : shareFile;
        // The report base must exist before any step, since the sign and part requests write their
        // results into downloadFile.report. Resume is marked with operation type 5.
        fillReportBase(true, downloadFile);
        if (resume) {
            downloadFile.report.setTransOpt(5);
        }

        TRANSACTION_CODE result = prepareFileRecord(downloadFile);
        if (result != TRANSACTION_CODE.SUCCESS)
            return result;

        //Prepare parts infos
        result = prepareParts(downloadFile);
        if (result != TRANSACTION_CODE.SUCCESS)
            return result;

        // part list分段
        List<List<FShareFilePart>> partLists = buildPartLists(downloadFile);
        boolean isFirst = true;
        // Batches run one after another, and the parts inside a batch download one at a time. The
        // sign is fetched before the batch's parts because downloadPart rejects a part that has no
        // sign.
        for (List<FShareFilePart> partList : partLists) {

            // 每个大段请求一次signkey
            result = getTopicDownloadSign(downloadFile, partList, isFirst);
            if (result != TRANSACTION_CODE.SUCCESS)
                return result;

            // Only the first sign request of this transaction is flagged as first.
            isFirst = false;

            for (FShareFilePart part : partList) {
                result = downloadPart(downloadFile, part);
                if (result != TRANSACTION_CODE.SUCCESS)
                    return result;
            }
        }


        //Validate
        result = validateFile(downloadFile);
        if (result != TRANSACTION_CODE.SUCCESS)
            return result;

        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * Maps byte progress within one part onto whole-file progress in tenths of a percent and
     * forwards whole percents to the transaction's listeners. A new listener is created for each
     * part.
     */
    private class PartProgressListener implements ProgressListener {
        private final int baseMilli;
        private final int partSize;
        private final int totalSize;
        /**
         * Holds the last percent sent. It starts at 0 for each part, so the first update that
         * reaches a whole percent above 0 is always sent.
         */
        private int percent;

        PartProgressListener(int percent, int base, int nowPartSize, int totalPartsSize) {
            this.percent = 0;
            this.baseMilli = base;
            this.partSize = nowPartSize;
            this.totalSize = totalPartsSize;
        }

        @Override
        public void onProgress(long totalBytes, long totalBytesExpected) {
            // Updates reporting more bytes than expected are ignored.
            if (totalBytesExpected >= totalBytes) {
                // In the example, halfway through part 2 gives 0.5 * 100 * 1000 / 250 + 400 = 600,
                // so d = 60. totalBytes is a long, so the product is computed in long arithmetic.
                long progressRate = totalBytes * partSize * 1000L / totalBytesExpected / totalSize + baseMilli;
                int d = (int) progressRate / 10;
                // Listeners are called only when the whole percent rises, which limits callbacks
                // to at most one for each percent of progress within a part.
                if (d > percent) {
                    percent = d;
                    if (getListeners() != null) {
                        for (FShareProgressListener ls : getListeners()) {
                            if (ls != null)
                                ls.onProgress(percent);
                        }
                    }
                }
            }
        }
    }
}
