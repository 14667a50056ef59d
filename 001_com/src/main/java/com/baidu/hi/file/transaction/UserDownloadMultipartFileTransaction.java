/*
 * Downloads a shared file to local storage in 262144-byte parts and reports percent progress to
 * the registered listeners. doTransaction fixes the order of steps: prepareDownloadRecord resolves
 * the local path and writes or updates the file-list record, prepareFileParts splits the file and
 * picks the resume point, prepareSubFilePartLists groups the parts into batches sized by network
 * type, and then getFileDownloadSign and downloadPart run in turn for each batch before
 * validateFile checks the final length. The steps share state through the FShareFile: url,
 * partList, resumePartList and the per-part signs. In-flight requests are kept in fileShareSteps
 * and bosSteps, and cancelAll cancels them while the transaction is paused or cancelled.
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
import com.baidu.hi.file.bos.loader.DownloadLoader;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.processor.BosCancelable;
import com.baidu.hi.file.bos.processor.BosPartDownloadRequest;
import com.baidu.hi.file.bos.response.ByteResponse;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.UserGetDownloadSignLoader;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.fileshare.processor.UserGetDownloadSignProcessor;
import com.baidu.hi.file.fileshare.response.UserGetDownloadSignResponse;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件分片下载任务
 */
public class UserDownloadMultipartFileTransaction extends FileTransaction {
    /**
     * When true, the transaction keeps bytes already on disk and starts from the first part not
     * yet fully written, and an already complete file ends it with ALREADY_EXIST.
     */
    private boolean resume = false;

    /**
     * This is the file to download, if one was supplied; when it is null, doTransaction builds one
     * from the fields below through prepareDownloadFile.
     */
    private FShareFile shareFile;

    /**
     * These describe the file when no FShareFile was supplied, and doTransaction passes them to
     * prepareDownloadFile.
     */
    private String fileName;
    private String fileType;
    private String fileId;
    private String fileHash;
    private long fileSize;
    private long targetId;
    private int targetType;
    private long creatorId;

    public UserDownloadMultipartFileTransaction(final FShareFile shareFile, boolean resume) {
        this.shareFile = shareFile;
        this.resume = resume;
    }

    /**
     * Builds a pending download record in which the local name is fileName plus "." plus fileType,
     * stored directly under Constant.XW, with sign and uploadId cleared so both must come from the
     * server. prepareDownloadRecord later rebuilds filePath from the same name and may rename it.
     */
    private FShareFile prepareDownloadFile(final String fileName, final String fileType, final String fileId,
                               final long fileSize, final long targetId, final int targetType,
                               final long creatorId, final String fileHash) {
        FShareFile shareFile = new FShareFile();
        shareFile.targetId = targetId;
        shareFile.targetType = targetType;
        shareFile.fileId = fileId;
        shareFile.creatorId = creatorId;
        shareFile.fileHash = fileHash;

        shareFile.fileName = fileName + "." + fileType;
        shareFile.filePath = Constant.XW + shareFile.fileName;
        shareFile.fileType = FileTypeHelper.getFileType(FileUtil3.formatExtension(fileType));
        shareFile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        shareFile.uploadId = null;
        shareFile.sign = null;
        shareFile.fileSize = fileSize;
        shareFile.fileStatus = FILE_STATUS.PENDING;
        LogUtil.I(getTag(), "prepareDownloadFShareFile: " + shareFile.toString());
        return shareFile;
    }

    /**
     * Downloads one part into the local file and maps the transfer result to a TRANSACTION_CODE,
     * so that only SUCCESS lets doTransaction move on to the next part. Pause and cancel are
     * checked before any work, so a stopped transaction does not start a new part request.
     */
    private TRANSACTION_CODE downloadPart(FShareFile shareFile, FShareFilePart shareFilePart) {

        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // A missing path, url, byte range or sign is a broken precondition and throws instead of
        // returning a code; the url and sign are set by getFileDownloadSign, which must succeed
        // first.
        if (shareFile.filePath == null || shareFile.filePath.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "startDownloadPart: init BOSDownloadLoader error");
        }

        if (shareFile.url == null || shareFile.url.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "startDownloadPart: init BOSDownloadLoader error");
        }

        if (shareFilePart.getStart() == -1 || shareFilePart.getSize() <= 0 ) {
            throw new FileTransactionNullPointerException(getTag() + "startDownloadPart: init BOSDownloadLoader error");
        }

        if (shareFilePart.getSign() == null || shareFilePart.getSign().length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "startDownloadPart: init BOSDownloadLoader error");
        }

        // The loader writes only the byte range [start, start + size) of the target file, using
        // the part's sign from the batch request.
        DownloadLoader bosDownloadLoader = new DownloadLoader(shareFile.filePath, shareFile.url
                , shareFilePart.getStart(), shareFilePart.getSize(), shareFilePart.getSign());

        markStart();

        // Progress is measured in units where a full part counts 100. With several parts, the last
        // part is scaled by its size relative to the first. For example, 4 parts with a last part
        // of 131072 bytes give nowPartSize = 131072*100/262144 = 50 and totalPartsSize = 3*100 +
        // 50 = 350.
        int maxPart = shareFile.partList.size();
        int totalPartsSize = 100;
        int nowPartSize = 100;
        int percent = 0;

        if (maxPart > 1) {
            nowPartSize = (int)((shareFile.partList.get(maxPart - 1).getSize() * 100) / shareFile.partList.get(0).getSize());
            totalPartsSize = 100 * (maxPart-1) + nowPartSize;
        }
        // only the last part may be shorter than the others
        if (maxPart != shareFilePart.getNum()) {
            // The partial size applies only to the last part, whose 1-based number equals the part
            // count; every other part counts as a full 100.
            nowPartSize = 100;
        }

        // baseProgress is the share of earlier parts in tenths of a percent. With the 4-part
        // example above, part 2 gives 1*100000/350 = 285, so this part starts at 28 percent. The
        // ternary keeps a part numbered 0 at offset 0.
        int baseProgress = (shareFilePart.getNum() != 0 ? shareFilePart.getNum() - 1: 0) * 100000 / totalPartsSize;
        percent = baseProgress /10;
        LogUtil.I(getTag(), "startDownloadPart. totalPartsSize:" + totalPartsSize + " nowPartSize:" + nowPartSize
                + " percent:" + percent + " milli:" + baseProgress);

        BosPartDownloadRequest  downloadStep = new BosPartDownloadRequest(bosDownloadLoader);
        ProgressListener downloadProgressListener = new DownloadProgressReporter(percent, baseProgress, nowPartSize, totalPartsSize);
        downloadStep.setProgressListener(downloadProgressListener);
        // Registering the request in bosSteps lets cancelAll abort it mid-transfer. It is removed
        // on every return path after execute, including the null-response throw.
        bosSteps.add(downloadStep);
        ByteResponse byteResponse = downloadStep.execute();

        // A null response is reported as a BOS error before the exception is thrown, so the
        // failure still reaches the report.
        if (byteResponse == null) {
            reportBosResult(BOS_RESP_CODE.ERROR, "startDownloadPart: init BOSDownloadResponse error",
                    shareFile.report, bosDownloadLoader, downloadStep);
            bosSteps.remove(downloadStep);
            throw new FileTransactionNullPointerException(getTag() + "startDownloadPart: init BOSDownloadResponse error");
        }

        TRANSACTION_CODE transaction_code;
        String responseMsg = "";
        // Both SUCCESS and PART_SUCCESS count as a completed part, timeout and network failures
        // keep their own codes so callers can tell them apart, and every other response code is
        // treated as a server error.
        switch (byteResponse.responseCode) {
            case SUCCESS:
            case PART_SUCCESS:
                responseMsg = "startDownloadPart: get response success. " + byteResponse.responseCode;
                LogUtil.I(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.SUCCESS;
                break;
            case SEND_TIMEOUT:
                responseMsg = "startDownloadPart: get response timeout. " + byteResponse.responseCode;
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.TIMEOUT;
                break;
            case GET_NETWORK_ERROR:
                responseMsg = "startDownloadPart: get response network error. " + byteResponse.responseCode;
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.NETWORK_ERROR;
                break;
            default:
                responseMsg = "startDownloadPart: get response server error. " + byteResponse.responseCode;
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                break;
        }
        // Each completed request is reported with the original BOS code, not the mapped
        // TRANSACTION_CODE.
        reportBosResult(byteResponse.responseCode, responseMsg, shareFile.report, bosDownloadLoader, downloadStep);

        bosSteps.remove(downloadStep);

        return transaction_code;
    }

    /**
     * Turns byte progress within one part into overall whole-percent updates, using the offset and
     * scale computed in downloadPart.
     */
    private class DownloadProgressReporter implements ProgressListener {

        /**
         * This holds the last percent sent to listeners and starts at 0. It only grows, so
         * listeners never see progress go backwards within a part.
         */
        private int percent = 0;
        private final int baseOffset;
        private final int totalSize;
        private final int partSize;

        DownloadProgressReporter(int percent, int baseOffset, int partSize, int totalSize) {
            this.baseOffset = baseOffset;
            this.partSize = partSize;
            this.totalSize = totalSize;
        }

        @Override
        public void onProgress(long current, long total) {

            // Callbacks in which current exceeds total are ignored. This also keeps the division
            // below from running when total is 0 with a positive current.
            if (total >= current) {
                // This gives per-mille progress of the part, then scales it to the whole file and
                // adds the offset. Halfway through part 2 of the example: 500*50... exactly,
                // 0.5*1000*100 = 50000, /350 = 142, +285 = 427, which reports 42 percent.
                int milli = (int) (current * 1000 * partSize / total);
                milli /= totalSize;
                milli += baseOffset;

                int length = milli / 10;
                // Listeners are notified only when the whole percent rises, which limits callbacks
                // to at most one per percent step.
                if (length > percent) {
                    percent = length;
                    if (getListeners() != null) {
                        for (FShareProgressListener fShareProgressListener : getListeners()) {
                            if (fShareProgressListener != null) {
                                fShareProgressListener.onProgress(percent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the file-share service for a signed download url for one batch of parts. On OK it
     * stores the endpoint-prefixed url on the file and the same sign on every part of the batch;
     * any other outcome is mapped to a TRANSACTION_CODE that ends doTransaction.
     */
    private TRANSACTION_CODE getFileDownloadSign(FShareFile shareFile, List<FShareFilePart> fShareFilePartList, boolean isFirstPartList) {

        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // The request needs a database id and a non-empty file id; a missing one throws rather
        // than returning a code.
        if (shareFile == null || shareFile.fileDbId == -1 || shareFile.fileId == null || shareFile.fileId.length() <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "getFileDownloadSign: init UserGetDownloadSignLoader error");
        }

        markStart();

        long baseId = 0;
        // For target types 1 and 7 the base id sent is 0; for all other types it is the target id.
        if (shareFile.targetType != 1
                && shareFile.targetType != 7) {
            baseId = shareFile.targetId;
        }

        UserGetDownloadSignLoader signLoader = new UserGetDownloadSignLoader(shareFile.fileDbId, shareFile.creatorId, shareFile.fileId,
                baseId, BosConfig.getHost(), shareFile.targetId, shareFile.targetType);
        LogUtil.I(getTag(), "getFileDownloadSign: " + signLoader.toString());

        UserGetDownloadSignProcessor signProcessor = new UserGetDownloadSignProcessor(signLoader);
        // The processor is kept in fileShareSteps so cancelAll can cancel this request while it
        // runs.
        fileShareSteps.add(signProcessor);

        UserGetDownloadSignResponse signResponse = signProcessor.execute();

        // When the loader reports it was cancelled, pause and cancel are checked again so that an
        // aborted request returns PAUSED or CANCELLED instead of being treated as an error
        // response.
        if(signLoader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }
            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }

        // A null response is reported as an error before the exception is thrown.
        if (signResponse == null) {
            reportFileShareResult(3, FSHARE_RESP_CODE.ERROR, "init UserGetDownloadSignReponse error",
                    shareFile.report, signLoader, signProcessor);
            throw new FileTransactionNullPointerException(getTag() + "getFileDownloadSign: init UserGetDownloadSignProcessor error");
        }

        TRANSACTION_CODE transaction_code;
        String responseMsg = "";
        switch (signResponse.resultCode) {
            case OK:
                responseMsg = "getFileDownloadSign: get response success. " + signResponse.resultCode;
                LogUtil.I(getTag(), responseMsg);
                // OK is only a success when the response carries both a sign and a url; if either
                // is empty, the batch fails as SERVER_ERROR.
                if (signResponse.sign != null && signResponse.sign.length() > 0
                        && signResponse.url != null && signResponse.url.length() > 0) {

                    shareFile.url = signResponse.url;
                    // The returned url is relative to BosConfig's endpoint. It is overwritten for
                    // every batch, so each downloadPart call uses the url fetched for its own
                    // batch.
                    shareFile.url = BosConfig.getEndpoint() + shareFile.url ;

                    // A single sign covers the whole batch, which is why parts are requested in
                    // groups rather than signed one by one.
                    for (FShareFilePart fShareFilePart : fShareFilePartList) {
                        fShareFilePart.setSign(signResponse.sign);
                    }

                    transaction_code = TRANSACTION_CODE.SUCCESS;
                } else {
                    transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                }
                break;
            // Both not-exist codes map to NOT_EXISTED, so callers see one outcome for a missing
            // file.
            case FILE_NOEXIST:
            case DOUBLE_FILE_NOEXIST:
                responseMsg = "getFileDownloadSign: get response file not existed on server. " + signResponse.resultCode;
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.NOT_EXISTED;
                break;
            case SHARE_EXPIRATION:
                responseMsg = "getFileDownloadSign: get response file share expiration on server. " + signResponse.resultCode;
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.SHARE_EXPIRATION;
                break;
            case SEND_TIMEOUT:
                responseMsg = "getFileDownloadSign: get response timeout. " + signResponse.resultCode;
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.TIMEOUT;
                break;
            case GET_NETWORK_ERROR:
                responseMsg = "getFileDownloadSign: get response network error. " + signResponse.resultCode;
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.NETWORK_ERROR;
                break;
            case BDUSS_EXPIRE:
                responseMsg = "getFileDownloadSign: get response BDUSS_EXPIRE. " + signResponse.resultCode.getCode();
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.BDUSS_ERROR;
                break;
            default:
                responseMsg = "getFileDownloadSign: get response server error. " + signResponse.resultCode;
                LogUtil.E(getTag(), responseMsg);
                transaction_code = TRANSACTION_CODE.SERVER_ERROR;
                break;
        }
        // The result is reported with the service's own result code whatever the mapped outcome.
        reportFileShareResult(3, signResponse.resultCode, responseMsg, shareFile.report, signLoader, signProcessor);

        return transaction_code;
    }

    /**
     * Makes sure partList exists and, in resume mode, sets resumePartList to the parts still to be
     * fetched. Only PREPARE_PARTS_ERROR, from an empty split, stops doTransaction here.
     */
    private TRANSACTION_CODE prepareFileParts(FShareFile shareFile) {

        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        if (shareFile.partList != null && !shareFile.partList.isEmpty()) {

            if (resume) {
                int partIndex = 0;
                File file = new File(shareFile.filePath);
                if (file.exists()) {
                    long fileSize = file.length();
                    if (fileSize > 0) {
                        // Whole parts already on disk are skipped. For example, a 600000-byte
                        // local file gives 600000/262144 = 2, so the download resumes at the third
                        // part and rewrites any partial bytes from that part's start offset.
                        partIndex = (int) (fileSize / 262144L);
                    }
                }

                shareFile.resumePartList = shareFile.partList.subList(partIndex, shareFile.partList.size());
            }

            LogUtil.I(getTag(), "prepareFShareFileParts: Already has part list.");
            return TRANSACTION_CODE.SUCCESS;
        } else {
            // The split size 262144 matches the divisor used for resume indexes; if one changes
            // without the other, resume starts at the wrong part.
            List<FShareFilePart> fShareFilePartList = FileDigestUtil.splitRangeIntoParts(shareFile.fileSize, 262144);
            if (fShareFilePartList != null && !fShareFilePartList.isEmpty()) {
                shareFile.partList = fShareFilePartList;
                LogUtil.I(getTag(), "prepareFShareFileParts: Init part list success.");
                if (resume) {
                    int partIndex = 0;
                    File file = new File(shareFile.filePath);
                    if (file.exists()) {
                        long fileSize = file.length();

                        // A local file that is empty, or at least the expected size, is deleted,
                        // so the resume list starts at part 0 and the file is downloaded afresh.
                        if (fileSize > 0 && fileSize < shareFile.fileSize) {
                            partIndex = (int) (fileSize / 262144L);
                        } else {
                            file.delete();
                        }
                    }

                    shareFile.resumePartList = shareFile.partList.subList(partIndex, shareFile.partList.size());
                }
                return TRANSACTION_CODE.SUCCESS;
            } else {
                LogUtil.I(getTag(), "prepareDownloadFShareFile: Can not get part list.");
                return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
            }
        }
    }

    /**
     * Groups the parts to download into consecutive batches, each signed by one request. Batch
     * size depends on the current network: 10 on Wi-Fi, 5 on 4G, 2 on 3G, 1 on 2G and 2 otherwise.
     */
    private List<List<FShareFilePart>> prepareSubFilePartLists(FShareFile shareFile) {

        // The application context is needed to read the network type, so a missing context throws.
        if (HiApplication.context == null) {
            throw new FileTransactionNullPointerException(getTag() + "prepareSubFilePartLists: Can not get context");
        }

        if (shareFile == null || shareFile.partList == null || shareFile.partList.isEmpty()) {
            throw new FileTransactionNullPointerException(getTag() + "prepareSubFilePartLists: can not get Part List");
        }

        List<List<FShareFilePart>> subPartLists = new ArrayList<>();
        int subNumber = 2;
        BOSNetworkTypeUtil.NETWORK_TYPE networkType = BOSNetworkTypeUtil.getNetworkType(HiApplication.context);

        switch (networkType) {
            case TYPE_WIFI:
                subNumber = 10;
                break;
            case TYPE_4G:
                subNumber = 5;
                break;
            case TYPE_3G:
                subNumber = 2;
                break;
            case TYPE_2G:
                subNumber = 1;
                break;

            default:
                subNumber = 2;
                break;
        }

        // In resume mode only resumePartList is batched, which prepareFileParts always sets when
        // resume is true. The two branches are otherwise identical.
        if (resume) {
            int listSize = shareFile.resumePartList.size();
            // Ceiling division: 23 parts on 4G give 23/5 = 4, plus 1 for the remainder, so 5
            // batches of 5, 5, 5, 5 and 3.
            int count = listSize / subNumber;
            if (listSize % subNumber != 0) {
                count += 1;
            }
            for (int index = 0; index < count; index++) {
                int fromIndex = index * subNumber;
                int toIndex = fromIndex;
                // The last batch takes whatever remains, so toIndex never passes listSize.
                if (subNumber < listSize - fromIndex) {
                    toIndex += subNumber;
                } else {
                    toIndex += listSize - fromIndex;
                }
                // subList returns views backed by the part list, so the signs set on batch items
                // land on the same FShareFilePart objects that downloadPart reads.
                List<FShareFilePart> subPartList = shareFile.resumePartList.subList(fromIndex, toIndex);
                subPartLists.add(subPartList);
                LogUtil.I(getTag(), "prepareSubFilePartLists: resumePartList Sublist " + subPartList.toString());
            }
        } else {
            int listSize = shareFile.partList.size();
            int count = listSize / subNumber;
            if (listSize % subNumber != 0) {
                count += 1;
            }

            for (int index = 0; index < count; index++) {
                int fromIndex = index * subNumber;
                int toIndex = fromIndex;
                if (subNumber < listSize - fromIndex) {
                    toIndex += subNumber;
                } else {
                    toIndex += listSize - fromIndex;
                }
                List<FShareFilePart> subPartList = shareFile.partList.subList(fromIndex, toIndex);
                subPartLists.add(subPartList);
                LogUtil.I(getTag(), "prepareSubFilePartLists: partList Sublist " + subPartList.toString());
            }
        }

        return subPartLists;
    }

    /**
     * Treats the download as complete only if the local file exists and its length equals the
     * expected size exactly. The content itself is not checked against fileHash.
     */
    private TRANSACTION_CODE validateFile(FShareFile shareFile) {

        if (shareFile == null || shareFile.filePath == null || shareFile.filePath.length() == 0 || shareFile.fileSize <= 0) {
            throw new FileTransactionNullPointerException(getTag() + "validateFile: param error");
        }

        File file = new File(shareFile.filePath);
        if (file.exists()) {
            long fileSize = file.length();
            LogUtil.E("UserDownloadMultipartFileTransaction", "--validateFile--" + fileSize + "|" + shareFile.fileSize);
            if (fileSize == shareFile.fileSize) {
                return TRANSACTION_CODE.SUCCESS;
            }
        }

        return TRANSACTION_CODE.LOCAL_GET_FILE_ERROR;
    }

    /**
     * Resolves the local path under Constant.XW, rejects names that escape that directory, handles
     * an existing file, and makes sure the file-list database has a record tied to this
     * transaction.
     */
    private TRANSACTION_CODE prepareDownloadRecord(FShareFile shareFile) {

        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        shareFile.filePath = Constant.XW + shareFile.fileName;

        // A name containing path segments such as "../" can resolve outside Constant.XW; such a
        // name throws here before any file is touched.
        if (shareFile.fileName == null || !isInsideDirectory(Constant.XW, shareFile.filePath)) {
            throw new FileTransactionNullPointerException(getTag() + "prepareDownloadRecord: file name error");
        }

        File file = new File(shareFile.filePath);
        if (file.exists()) {
            // When resuming, a file already at full size ends the transaction with ALREADY_EXIST
            // before any network call. A shorter file is kept for prepareFileParts to resume from.
            if (resume) {
                long fileSize = file.length();
                if (fileSize == shareFile.fileSize) {
                    return TRANSACTION_CODE.ALREADY_EXIST;
                }
            } else if (FileUtil3.renameIfExists(shareFile) && getListeners() != null) {
                for (FShareProgressListener listener : getListeners()) {
                    if (listener != null) {
                        listener.onTransactionResult(TRANSACTION_CODE.RENAMED, shareFile.filePath);
                    }
                }
            }
        }

        // A new record is written, and a transfer event posted, only when the file id is empty or
        // unknown to the database. Otherwise the existing row is relinked to this transaction.
        if (TextUtils.isEmpty(shareFile.fileId) || FileListDBUtil.getInstance().getByFid(shareFile.fileId) == null) {
            FileDataBean fileDataBase = new FileDataBean();
            fileDataBase.setGid(shareFile.targetId);
            fileDataBase.setFromImid(shareFile.creatorId);
            fileDataBase.setToImid(shareFile.targetId);
            fileDataBase.setFid(shareFile.fileId);
            fileDataBase.setStatus(1);
            fileDataBase.setOpType(2);
            fileDataBase.setPath(shareFile.filePath);
            fileDataBase.setName(shareFile.fileName);
            fileDataBase.setExtraInfo(shareFile.extraInfo);
            fileDataBase.setTargetType(shareFile.targetType);
            fileDataBase.setTime(System.currentTimeMillis());
            fileDataBase.setSize(shareFile.fileSize);
            fileDataBase.setMd5(shareFile.fileHash);
            // This object's hashCode is stored as the transaction id, matching the value
            // updateTransactionId writes for an existing row.
            fileDataBase.setTransactionId(hashCode());
            FileListDBUtil.getInstance().saveItem(fileDataBase);
            HiApplication.getInstance().postEvent(new FileAddTransferingEvent(shareFile.fileId,
                    shareFile.fileHash, shareFile.fileSize, 1, System.currentTimeMillis(), 2,fileDataBase));
        } else {
            FileListDBUtil.getInstance().updateTransactionId(shareFile.fileId, hashCode());
        }
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links, so the
     * check applies to the real location rather than the literal string.
     */
    private static boolean isInsideDirectory(String dirPath, String filePath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator stops a sibling such as "/dir2/x" from matching the base
            // "/dir".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void cancelAll() {
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor baseProcessor : fileShareSteps) {
                    baseProcessor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable bosCancelable : bosSteps) {
                    bosCancelable.cancel();
                }
            }
        }
        if (isCancelled()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (BaseProcessor baseProcessor : fileShareSteps) {
                    baseProcessor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (BosCancelable bosCancelable : bosSteps) {
                    bosCancelable.cancel();
                }
            }
        }
    }

    @Override
    public TRANSACTION_CODE doTransaction() {
        FShareFile shareFile;
        if(this.shareFile == null) {
            shareFile = prepareDownloadFile(fileName, fileType, fileId,
                    fileSize, targetId, targetType, creatorId, fileHash);
        }else {
            shareFile = this.shareFile;
        }
        fillReportBase(true, shareFile);
        // Resume runs are marked in the report with transOpt 5.
        if (resume) {
            shareFile.report.setTransOpt(5);
        }

        TRANSACTION_CODE transaction_code = prepareDownloadRecord(shareFile);
        if (transaction_code != TRANSACTION_CODE.SUCCESS) {
            return transaction_code;
        }

        transaction_code = prepareFileParts(shareFile);
        if (transaction_code != TRANSACTION_CODE.SUCCESS) {
            return transaction_code;
        }

        boolean isFirstList = true;

        // The batches are built once from the network type at start; a network change during the
        // download does not resize them.
        List<List<FShareFilePart>> listList = prepareSubFilePartLists(shareFile);
        for (List<FShareFilePart> fShareFilePartList : listList) {

            // Each batch gets a fresh sign and url before its parts are downloaded, and the parts
            // inside a batch are fetched one after another in order.
            transaction_code = getFileDownloadSign(shareFile, fShareFilePartList, isFirstList);
            isFirstList = false;
            if (transaction_code != TRANSACTION_CODE.SUCCESS) {
                return transaction_code;
            }

            for (FShareFilePart fShareFilePart : fShareFilePartList) {
                transaction_code = downloadPart(shareFile, fShareFilePart);
                if (transaction_code != TRANSACTION_CODE.SUCCESS) {
                    return transaction_code;
                }
            }
        }

        // The size check runs only after every batch succeeded, and a mismatch returns
        // LOCAL_GET_FILE_ERROR.
        transaction_code = validateFile(shareFile);
        if (transaction_code != TRANSACTION_CODE.SUCCESS) {
            return transaction_code;
        }

        return TRANSACTION_CODE.SUCCESS;
    }

    @Override
    public String getTag() {
        return "UserDownloadMultipartFileTransaction";
    }

}
