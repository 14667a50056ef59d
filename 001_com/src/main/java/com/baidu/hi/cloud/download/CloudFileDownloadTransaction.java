/*
 * Downloads a cloud file to its local path in signed parts and reports overall progress to the
 * registered listeners. doTransaction runs the steps in order: it checks for an existing local
 * copy by MD5, builds 256 KB parts unless the file already has some, groups the parts by network
 * type, requests one signature per group, downloads that group's parts, and finally checks that
 * the file exists. Every step returns the paused or cancelled code first when that state is set,
 * and any code other than SUCCESS ends the chain. Requests in flight are kept in the inherited
 * fileShareSteps and bosSteps lists so that cancelAll can stop them.
 */
package com.baidu.hi.cloud.download;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.cloud.loader.DownloadGetSignLoader;
import com.baidu.hi.cloud.processor.DownloadGetSignProcessor;
import com.baidu.hi.cloud.response.DownloadGetSignResponse;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.bos.loader.DownloadLoader;
import com.baidu.hi.file.bos.loader.ProgressListener;
import com.baidu.hi.file.bos.processor.BosPartDownloadRequest;
import com.baidu.hi.file.bos.processor.BosCancelable;
import com.baidu.hi.file.bos.response.ByteResponse;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.transaction.FileTransaction;
import com.baidu.hi.file.transaction.FileTransactionNullPointerException;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.utils.FileMd5Util;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 实际用于云盘下载的传输实现.
 */
public class CloudFileDownloadTransaction extends FileTransaction {

    private static final String TAG = "CloudFileDownloadTransaction";

    /**
     * The file being downloaded. The steps below write into it: initPartList may set its partList,
     * and requestSign replaces its url.
     */
    private final FShareFile file;

    public CloudFileDownloadTransaction(final FShareFile file) {
        super();
        this.file = file;
    }

    private TRANSACTION_CODE downloadPart(final FShareFile fileInfo,
                                          final FShareFilePart partInfo) {
        // Relies on requestSign having already set fileInfo.url and this part's sign. If the path,
        // url or sign is empty, the start is -1 or the size is negative, it throws
        // FileTransactionNullPointerException instead of returning a code.
        LogUtil.d(TAG, "CloudDownload::startDownloadPart");
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }
        if (TextUtils.isEmpty(fileInfo.filePath) ||
                TextUtils.isEmpty(fileInfo.url) ||
                TextUtils.isEmpty(partInfo.getSign())
                || partInfo.getStart() == -1 || partInfo.getSize() < 0) {
            throw new FileTransactionNullPointerException(TAG + "::CloudDownload::download file info missing. ");
        }

        LogUtil.d(TAG, "CloudDownload::2. download a part of file ...");
        final DownloadLoader downloadLoader = new DownloadLoader(fileInfo.filePath,
                fileInfo.url,
                partInfo.getStart(),
                partInfo.getSize(),
                partInfo.getSign());
        LogUtil.d(TAG, "CloudDownload::download load: " + downloadLoader.toString());
        final int totalParts = fileInfo.partList.size();

        // Progress is weighted in units where each full part counts 100 and the last part counts
        // its size relative to the first. Example: three parts of 262144, 262144 and 131072 bytes
        // give nowPartSize = 131072*100/262144 = 50 and totalPartsSize = 200 + 50 = 250. With a
        // single part, both values stay 100.
        int totalPartsSize = 100;
        int nowPartSize = 100;
        if (totalParts > 1) {
            nowPartSize = (int) (fileInfo.partList.get(totalParts - 1).getSize() * 100 / fileInfo.partList.get(0).getSize());
            totalPartsSize = 100 * (totalParts - 1) + nowPartSize;
        }
        // Parts are numbered from 1, so only the last part has a number equal to the part count
        // and keeps the reduced weight. Every other part weighs 100.
        if (totalParts != partInfo.getNum()) {
            nowPartSize = 100;
        }
        // Counts the parts before this one: part 1 gives 0 and part 3 gives 2. A part number of 0
        // is also treated as 0.
        int partNum = partInfo.getNum() - (partInfo.getNum() == 0 ? 0 : 1);
        // This is the progress already done before this part, in tenths of a percent. For part 3
        // of the 250-unit example, it is 2*100*1000/250 = 800, which is 80%.
        int milli = (partNum * 100 * 1000 / totalPartsSize);
        int percent = milli / 10;
        LogUtil.d(TAG, "CloudDownload::totalPartsSize: " + totalPartsSize
                + " nowPartSize:" + nowPartSize + " percent:" + percent
                + " milli:" + milli);

        // The request is registered before execute so that cancelAll can cancel it during the
        // transfer. Every return path below removes it again.
        final BosPartDownloadRequest request = new BosPartDownloadRequest(downloadLoader);
        request.setProgressListener(new DownloadProgressListener(milli, nowPartSize, totalPartsSize));
        bosSteps.add(request);
        final ByteResponse response = request.execute();

        if (response != null) {
            LogUtil.d(TAG, "CloudDownload::download response code: " + response.responseCode.getCode());
            // SUCCESS and PART_SUCCESS both count as a finished part. Any response code other than
            // timeout or network error becomes SERVER_ERROR.
            switch (response.responseCode) {
                case SUCCESS:
                case PART_SUCCESS:
                    bosSteps.remove(request);
                    return TRANSACTION_CODE.SUCCESS;
                case SEND_TIMEOUT:
                    LogUtil.e(TAG, "CloudDownload::download response SEND_TIMEOUT.");
                    bosSteps.remove(request);
                    return TRANSACTION_CODE.TIMEOUT;
                case GET_NETWORK_ERROR:
                    LogUtil.e(TAG, "CloudDownload::download response GET_NETWORK_ERROR.");
                    bosSteps.remove(request);
                    return TRANSACTION_CODE.NETWORK_ERROR;
                default:
                    LogUtil.e(TAG, "CloudDownload::download response unknown error.");
                    bosSteps.remove(request);
                    return TRANSACTION_CODE.SERVER_ERROR;
            }
        } else {
            // A null response is removed from bosSteps first, so no step is left behind when the
            // exception is thrown.
            bosSteps.remove(request);
            throw new FileTransactionNullPointerException(TAG + "::CloudDownload::response null. ");
        }
    }

    /**
     * 普通文件下载获取签名的方式 : 需要 fid.
     */
    private TRANSACTION_CODE requestSign(final FShareFile fileInfo,
                                         final List<FShareFilePart> partInfoList) {
        // A single sign request covers a whole group of parts. On OK, every part in the given list
        // gets the same sign, and the file's url is replaced for all later downloads.
        LogUtil.d(TAG, "CloudDownload::getFileDownloadSign");
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        if (fileInfo == null || TextUtils.isEmpty(fileInfo.fileId)) {
            throw new FileTransactionNullPointerException(TAG + "::CloudDownload::request sign fid missing.");
        }

        LogUtil.d(TAG, "CloudDownload::1. request sign ...");
        final DownloadGetSignLoader loader = new DownloadGetSignLoader(fileInfo.fileId);
        LogUtil.d(TAG, "CloudDownload::sign load: " + loader.toString());
        final DownloadGetSignProcessor processor = new DownloadGetSignProcessor(loader);

        // The processor stays in fileShareSteps after it returns, so a later cancelAll also
        // reaches it.
        fileShareSteps.add(processor);
        final DownloadGetSignResponse response = processor.execute();
        if (response == null) {
            throw new FileTransactionNullPointerException(
                    TAG + "::CloudDownload::request sign response is null.");
        }
        // When the loader reports that it was cancelled, the pause and cancel flags decide the
        // returned code. If neither flag is set, the response is handled as usual.
        if (loader.cancelled) {
            if (isPaused()) {
                return TRANSACTION_CODE.PAUSED;
            }
            if (isCancelled()) {
                return TRANSACTION_CODE.CANCELLED;
            }
        }

        LogUtil.d(TAG, "CloudDownload::sign response: " + response.toString());
        LogUtil.d(TAG, "CloudDownload::sign result code: " + response.resultCode.getCode());
        switch (response.resultCode) {
            case OK:
                // OK only counts as success when both sign and url are non-empty. Otherwise the
                // result is SERVER_ERROR.
                if (!TextUtils.isEmpty(response.sign)
                        && !TextUtils.isEmpty(response.url)) {
                    // 返回的url并不带前缀,直接加在前面方便使用.
                    fileInfo.url = BosConfig.getEndpoint() + response.url;
                    for (final FShareFilePart partInfo : partInfoList) {
                        partInfo.setSign(response.sign);
                    }
                    return TRANSACTION_CODE.SUCCESS;
                } else {
                    LogUtil.e(TAG, "CloudDownload::sign response OK but args error.");
                    return TRANSACTION_CODE.SERVER_ERROR;
                }
            // Both not-exist codes from the server map to the same NOT_EXISTED result.
            case FILE_NOEXIST:
            case DOUBLE_FILE_NOEXIST:
                LogUtil.e(TAG, "CloudDownload::sign response file not exist."
                        + response.resultCode);
                return TRANSACTION_CODE.NOT_EXISTED;
            case SHARE_EXPIRATION:
                LogUtil.e(TAG, "CloudDownload::sign response SHARE_EXPIRATION.");
                return TRANSACTION_CODE.SHARE_EXPIRATION;
            case SEND_TIMEOUT:
                LogUtil.e(TAG, "CloudDownload::sign response SEND_TIMEOUT.");
                return TRANSACTION_CODE.TIMEOUT;
            case GET_NETWORK_ERROR:
                LogUtil.e(TAG, "CloudDownload::sign response GET_NETWORK_ERROR.");
                return TRANSACTION_CODE.NETWORK_ERROR;
            case BDUSS_EXPIRE:
                LogUtil.e(TAG, "CloudDownload::sign response BDUSS_EXPIRE.");
                return TRANSACTION_CODE.BDUSS_ERROR;
            default:
                LogUtil.e(TAG, "CloudDownload::sign response unknown error.");
                return TRANSACTION_CODE.SERVER_ERROR;
        }
    }

    /**
     * 判定本地文件是否已经存在.
     */
    private TRANSACTION_CODE checkLocalFile(final FShareFile fileInfo) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // If the file at filePath matches fileHash by MD5, ignoring case, doTransaction stops with
        // ALREADY_EXIST before any network call. A mismatch or an empty MD5 deletes the file so
        // that the download starts fresh.
        final File f = new File(fileInfo.filePath);
        if (f.exists()) {
            final String md5 = FileMd5Util.getFileMd5(fileInfo.filePath);
            if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(fileInfo.fileHash)) {
                LogUtil.d(TAG, "CloudDownload::isFileExist existed:" + md5);
                return TRANSACTION_CODE.ALREADY_EXIST;
            } else {
                LogUtil.e(TAG, "CloudDownload::isFileExist deleted:" + fileInfo.fileHash
                        + "|" + md5);
                f.delete();
            }
        }
        return TRANSACTION_CODE.SUCCESS;
    }

    /**
     * 初始化分片.
     */
    private TRANSACTION_CODE initPartList(final FShareFile fileInfo) {
        if (isPaused()) {
            return TRANSACTION_CODE.PAUSED;
        }
        if (isCancelled()) {
            return TRANSACTION_CODE.CANCELLED;
        }

        // A non-empty part list that is already on the file is reused as it is, without being
        // split again.
        if (fileInfo.partList != null && !fileInfo.partList.isEmpty()) {
            LogUtil.d(TAG, "CloudDownload::Already has part list.");
            return TRANSACTION_CODE.SUCCESS;
        }
        // 每个分片 256KB.
        final List<FShareFilePart> partList = splitIntoParts(fileInfo.fileSize, 262144);
        if (partList != null && !partList.isEmpty()) {
            fileInfo.partList = partList;
            LogUtil.d(TAG, "CloudDownload::Init part list success.");
            return TRANSACTION_CODE.SUCCESS;
        }
        LogUtil.d(TAG, "CloudDownload::Can not get part list.");
        return TRANSACTION_CODE.PREPARE_PARTS_ERROR;
    }

    /**
     * 分片下载分组方式.
     */
    private static List<FShareFilePart> splitIntoParts(final long fileSize, final int chunkSize) {
        // Makes ceil(fileSize/chunkSize) parts numbered from 1. Each part is chunkSize long except
        // the last, which holds the remainder. Example: 600000 bytes at 262144 gives 3 parts
        // starting at 0, 262144 and 524288, with sizes 262144, 262144 and 75712.
        final List<FShareFilePart> parts = new ArrayList<>();
        if (fileSize > 0) {
            int chunks = (int) (fileSize / chunkSize);
            if (fileSize % chunkSize != 0) {
                chunks = chunks + 1;
            }
            for (int i = 0; i < chunks; i++) {
                // The cast to long is done before multiplying, so offsets past the int range do
                // not wrap.
                final long offset = (long) chunkSize * i;
                long size;
                // When exactly chunkSize bytes remain, the else branch still produces chunkSize.
                if (chunkSize < fileSize - offset) {
                    size = chunkSize;
                } else {
                    size = fileSize - offset;
                }
                final FShareFilePart part = new FShareFilePart(i + 1);
                part.setStart(offset);
                part.setSize(size);
                parts.add(part);
            }
        } else {
            // A size of zero or less still yields one part starting at 0 with size 0, so the
            // caller always gets a non-empty list.
            final FShareFilePart part = new FShareFilePart(1);
            part.setStart(0);
            part.setSize(0);
            parts.add(part);
        }
        return parts;
    }

    /**
     * 分组获取签名.
     */
    private List<List<FShareFilePart>> groupPartsByNetwork(final FShareFile fileInfo) {

        // Throws if the application context is null or the file has no parts, because both are
        // needed to choose a group size.
        if (HiApplication.context != null) {
            if (null == fileInfo || fileInfo.partList == null || fileInfo.partList.isEmpty()) {
                throw new FileTransactionNullPointerException(TAG
                        + "::CloudDownload::download file partList empty.");
            }
            final List<List<FShareFilePart>> partListList = new ArrayList<>();
            // Larger groups on faster networks mean fewer sign requests: 1 part per group on 2G, 2
            // on 3G, 5 on 4G, 10 on WiFi, and 2 otherwise.
            int groupNum = 2;
            final BOSNetworkTypeUtil.NETWORK_TYPE networkType = BOSNetworkTypeUtil.getNetworkType(HiApplication.context);
            switch (networkType) {
                case TYPE_2G:
                    groupNum = 1;
                    break;
                case TYPE_3G:
                    groupNum = 2;
                    break;
                case TYPE_4G:
                    groupNum = 5;
                    break;
                case TYPE_WIFI:
                    groupNum = 10;
                    break;
                default:
                    groupNum = 2;
                    break;
            }
            // Rounds up so that leftover parts form a final smaller group. Example: 23 parts on 4G
            // give 5 groups, the last holding 3 parts.
            int groups = fileInfo.partList.size() / groupNum;
            if (fileInfo.partList.size() % groupNum != 0) {
                groups = groups + 1;
            }
            for (int i = 0; i < groups; i++) {
                final int begin = groupNum * i;
                int len;
                if (groupNum < fileInfo.partList.size() - begin) {
                    len = groupNum;
                } else {
                    len = fileInfo.partList.size() - begin;
                }
                // The groups hold the same part objects as fileInfo.partList, so signs set per
                // group are seen through the file's own list.
                final List<FShareFilePart> partList = fileInfo.partList.subList(begin, begin + len);
                partListList.add(partList);
                LogUtil.d(TAG, "CloudDownload::partList sub list: " + partList.toString());
            }
            return partListList;
        } else {
            throw new FileTransactionNullPointerException(TAG
                    + "::CloudDownload::download file but context is null.");
        }
    }

    private TRANSACTION_CODE validateFile(final FShareFile fileInfo) {
        // Checks only that a file exists at filePath. No hash is compared here.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.filePath)) {
            throw new FileTransactionNullPointerException(
                    TAG + "::CloudDownload::validateFile: param error");
        }
        final File file = new File(fileInfo.filePath);
        if (file.exists()) {
            return TRANSACTION_CODE.SUCCESS;
        } else {
            return TRANSACTION_CODE.LOCAL_GET_FILE_ERROR;
        }
    }

    @Override
    public void cancelAll() {

        // Does nothing unless the transaction is already marked paused or cancelled, so that state
        // must be set before this is called. Both step lists are walked as they stand, including
        // sign processors that have already finished.
        if (isPaused()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (final BaseProcessor processor : fileShareSteps) {
                    processor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (final BosCancelable cancelable : bosSteps) {
                    cancelable.cancel();
                }
            }
        }
        if (isCancelled()) {
            if (fileShareSteps != null && fileShareSteps.size() > 0) {
                for (final BaseProcessor processor : fileShareSteps) {
                    processor.cancel();
                }
            }
            if (bosSteps != null && bosSteps.size() > 0) {
                for (final BosCancelable cancelable : bosSteps) {
                    cancelable.cancel();
                }
            }
        }
    }

    @Override
    public TRANSACTION_CODE doTransaction() {

        // 0. 检查本地是否已经存在.
        TRANSACTION_CODE result = checkLocalFile(file);
        // ALREADY_EXIST, PAUSED and CANCELLED also end the transaction here, before parts are
        // built.
        if (result != TRANSACTION_CODE.SUCCESS) {
            return result;
        }

        // 1. 初始化分片.
        result = initPartList(file);
        if (result != TRANSACTION_CODE.SUCCESS) {
            return result;
        }

        // 2. 分组获取签名.
        final List<List<FShareFilePart>> partListList = groupPartsByNetwork(file);

        // Groups run one after another, and each fetches its own sign right before its parts
        // download. A failed sign or part returns at once, and later groups are not started.
        for (final List<FShareFilePart> partList : partListList) {
            // 2-1. 获取签名.
            result = requestSign(file, partList);
            if (result != TRANSACTION_CODE.SUCCESS) {
                return result;
            } else {
                LogUtil.d(TAG, "CloudDownload::request sign finish. " + result);
            }

            for (FShareFilePart part : partList) {
                // 3. 下载文件分片.
                result = downloadPart(file, part);
                if (result != TRANSACTION_CODE.SUCCESS) {
                    return result;
                } else {
                    LogUtil.d(TAG, "CloudDownload::file part download finish. " + result);
                }
            }
            LogUtil.d(TAG, "CloudDownload::file download finish. ");
        }

        // 4. 验证完整性.
        result = validateFile(file);
        // The file is only checked for existence once every group has finished.
        if (result != TRANSACTION_CODE.SUCCESS) {
            return result;
        }
        return TRANSACTION_CODE.SUCCESS;
    }

    @Override
    public String getTag() {
        // Returns the same text as TAG.
        return "CloudFileDownloadTransaction";
    }

    /**
     * Turns byte progress within one part into an overall percentage, using the offset and weights
     * computed in downloadPart.
     */
    private class DownloadProgressListener implements ProgressListener {

        /**
         * The highest percentage reported so far. Listeners are only called when a new value is
         * higher, so they never see progress go backwards.
         */
        private int percent = 0;
        private final int offsetPercent;
        private final int partPercent;
        private final int totalSize;

        DownloadProgressListener(final int offsetPercent, final int partPercent, final int totalSize) {
            this.offsetPercent = offsetPercent;
            this.partPercent = partPercent;
            this.totalSize = totalSize;
        }

        @Override
        public void onProgress(long transferred, long total) {

            // Reports where transferred exceeds total are ignored.
            if (total >= transferred) {
                // The product is formed in long before the cast to int. Example: for the 50-unit
                // last part of the 250-unit example, halfway through gives 1000*0.5*50/250 = 100,
                // plus the 800 offset, divided by 10, which is 90%.
                int newPercent = ((int) (1000 * transferred * partPercent / total / totalSize) + offsetPercent) / 10;
                if (newPercent > percent) {
                    percent = newPercent;
                    if (getListeners() != null) {
                        for (FShareProgressListener listener : getListeners()) {
                            if (null != listener) {
                                listener.onProgress(percent);
                            }
                        }
                    }
                }
            }
        }

    }

}
