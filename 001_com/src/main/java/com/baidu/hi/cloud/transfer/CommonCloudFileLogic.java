/*
 * Starts cloud uploads and downloads from lists of CloudFileTask. upload and download each post
 * one batch runnable to the message transport. For each task, the runnable checks the task, builds
 * an FShareFile, reuses or creates a file transaction through TransactionHashes, attaches a
 * TransferCallback and posts the transaction to taskScheduler. TransferCallback passes progress
 * and results to the task's own CloudTransferListener and copies the file id onto the task. Upload
 * tasks whose file is missing or too large are reported to their listener, while download tasks
 * that fail checks are only logged.
 */
package com.baidu.hi.cloud.transfer;

import android.text.TextUtils;

import com.baidu.hi.cloud.download.TransactionHashes;
import com.baidu.hi.cloud.entity.CloudFileTask;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.transaction.FileTransaction;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.file.transaction.TransactionManager;
import com.baidu.hi.task.MessageTransport;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.io.File;
import java.util.List;

/**
 * 文件下载和上传的一个类
 */

public class CommonCloudFileLogic implements CloudTransferService {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile CommonCloudFileLogic cloudFileLogic;
    /**
     * Supplies transaction ids for new uploads and downloads. An id of 0 is treated as no
     * transaction.
     */
    final TransactionHashes transactionCreator;
    /**
     * Fetched once at construction and used for posting transactions, while the batch runnables
     * are posted to a transport fetched on each call.
     */
    final MessageTransport taskScheduler;

    private CommonCloudFileLogic() {
        transactionCreator = new TransactionHashes();
        taskScheduler = TaskExecutor.getMessageTransport();
    }

    public static CommonCloudFileLogic getInstance() {
        if (cloudFileLogic == null) {
            synchronized (CommonCloudFileLogic.class) {
                if (cloudFileLogic == null) {
                    cloudFileLogic = new CommonCloudFileLogic();
                }
            }
        }
        return cloudFileLogic;
    }

    @Override
    public void download(List<CloudFileTask> files) {
        // Returns at once, and all checks and digest work happen later on the transport. Outcomes
        // reach callers only through each task's listener.
        TaskExecutor.getMessageTransport().post(new DownloadTask(files));
    }

    @Override
    public void upload(List<CloudFileTask> files) {
        TaskExecutor.getMessageTransport().post(new UploadTask(files));
    }

    /**
     * 构造发送文件实体
     */
    FShareFile buildUploadFile(CloudFileTask obj) {

        // Returns null when no file exists at the path, and UploadTask reports that as
        // NOT_EXISTED.
        String filePath = obj.getFilePath();
        // The task's transfer mode becomes the file's category.
        int category = obj.getTransferMode();

        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.e("CommonCloudFileLogic", "CloudUpload::Init FShareFile fail. " + filePath);
            return null;
        }

        FShareFile pc = new FShareFile();
        pc.filePath = filePath;
        pc.fileName = FileUtil3.getFileName(filePath);
        pc.fileType = FileTypeHelper.getFileType(FileUtil3.getFileExtension(filePath));

        // If computeFileInfo returns null, both hashes become empty strings and the size becomes
        // 0, and a size of 0 is under UploadTask's limit.
        FileDigestUtil.FileDigestInfo fileDigestInfo = FileDigestUtil.computeFileInfo(filePath);
        pc.fileHash = fileDigestInfo != null ? fileDigestInfo.md5 : "";
        pc.contentMd5 = fileDigestInfo != null ? fileDigestInfo.bmd5 : "";
        pc.fileSize = fileDigestInfo != null ? fileDigestInfo.size : 0;

        pc.uploadBaiduId = AccountManager.getInstance().getAccountId();
        pc.uploadUserName = AccountManager.getInstance().getAccountName();
        pc.loadType = FILE_LOAD_TYPE.UPLOAD;
        pc.category = category;

        // Writes the computed size back, so the task holds the size the transfer will use.
        obj.setFileSize(pc.fileSize);

        LogUtil.d("CommonCloudFileLogic", "CloudUpload::Init upload FShareFile: " + pc.toString());
        return pc;
    }

    /**
     * 构造接收文件实体
     */
    FShareFile buildDownloadFile(CloudFileTask task) {

        FShareFile pc = new FShareFile();
        // The name is the file name plus the type as extension, so "report" and "pdf" give
        // "report.pdf". filePath is plain concatenation, so "/sdcard/a/" gives
        // "/sdcard/a/report.pdf" and a path without a trailing separator merges with the name.
        pc.fileName = task.getFileName() + "." + task.getFileType();
        pc.filePath = task.getFilePath() + pc.fileName;
        pc.fileType = FileTypeHelper.getFileType(task.getFileType());
        pc.fileSize = task.getFileSize();
        // The task's md5 and fid identify the remote file; DownloadTask has already checked that
        // both are non-empty.
        pc.fileHash = task.getFileMd5();
        pc.fileId = task.getFid();
        pc.loadType = FILE_LOAD_TYPE.DOWNLOAD;

        LogUtil.d("CommonCloudFileLogic", "CloudDownload::Init download FShareFile: " + pc.toString());
        return pc;
    }

    private class DownloadTask implements Runnable {
        private final List<CloudFileTask> files;

        DownloadTask(List<CloudFileTask> files) {
            this.files = files;
        }

        @Override
        public void run() {
            // Tasks that are null, or missing fid, md5 or path, are logged and skipped, and their
            // listener is never told.
            for (CloudFileTask obj : files) {
                if (obj == null) {
                    LogUtil.w("CommonCloudFileLogic", "CloudDownload::download obj is null.");
                    continue;
                }

                //检查文件fid存在性
                if (TextUtils.isEmpty(obj.getFid())) {
                    LogUtil.w("CommonCloudFileLogic", "CloudDownload::download fid is null.");
                    continue;
                }

                //检查文件md5存在性
                if (TextUtils.isEmpty(obj.getFileMd5())) {
                    LogUtil.w("CommonCloudFileLogic", "CloudDownload::download md5 is null.");
                    continue;
                }

                //检查文件文件存放路径存在性
                if (TextUtils.isEmpty(obj.getFilePath())) {
                    LogUtil.w("CommonCloudFileLogic", "CloudDownload::download path is null.");
                    continue;
                }


                LogUtil.i("CommonCloudFileLogic", "CloudDownload::Start ===> download a file: " + obj.getFid());
                // 文件实体
                FShareFile fShareFile = buildDownloadFile(obj);
                if (fShareFile != null) {

                    fShareFile.fileStatus = FILE_STATUS.PROCESSING;

                    int transactionId;
                    // Reuses a transaction already registered under the file's current
                    // transactionId; otherwise downloadHash supplies a new id.
                    if (TransactionManager.getInstance().get(fShareFile.transactionId) != null) {
                        transactionId = fShareFile.transactionId;
                    } else {
                        transactionId = transactionCreator.downloadHash(fShareFile);
                    }

                    fShareFile.transactionId = transactionId;

                    // An id of 0 means no transaction was made, so no callback is attached.
                    if (fShareFile.transactionId != 0) {
                        //事务已经创建，可以添加回调
                        FileTransaction transaction = TransactionManager.getInstance().get(transactionId);
                        if (transaction != null) {
                            //回调
                            transaction.addListener(new TransferCallback(obj, fShareFile));
                        }
                    }

                    // The transaction is fetched again and posted only if it is registered;
                    // otherwise nothing runs for this task.
                    FileTransaction fTransaction = TransactionManager.getInstance().get(transactionId);
                    if (fTransaction != null) {
                        taskScheduler.post(fTransaction);
                    }
                }
            }
        }

    }

    private class UploadTask implements Runnable {
        private final List<CloudFileTask> files;

        UploadTask(List<CloudFileTask> files) {
            this.files = files;
        }

        @Override
        public void run() {
            // Unlike downloads, a missing file reports NOT_EXISTED and an oversized new file
            // reports FILE_SIZE to the task's listener before the loop moves on.
            for (CloudFileTask obj : files) {

                if (obj == null) {
                    LogUtil.w("CommonCloudFileLogic", "CloudUpload::upload obj is null.");
                    continue;
                }

                LogUtil.i("CommonCloudFileLogic", "CloudUpload::Start ===> upload a file: " + obj.getFilePath());

                // 文件实体
                FShareFile fShareFile = buildUploadFile(obj);
                if (fShareFile == null) {
                    final CloudTransferListener listener = obj.getTransferListener();
                    if (listener != null) {
                        listener.onResult(TRANSACTION_CODE.NOT_EXISTED, obj);
                    }
                    continue;
                }

                fShareFile.fileStatus = FILE_STATUS.PROCESSING;

                int transactionId;
                // An already registered transaction is reused before the size limit is checked, so
                // the limit applies only to new transactions. For example, 6,000,000 bytes exceeds
                // 5242880, which is 5 × 1024 × 1024, and stops at the next branch.
                if (TransactionManager.getInstance().get(fShareFile.transactionId) != null) {
                    transactionId = fShareFile.transactionId;
                } else if (fShareFile.fileSize > 5242880L) {
                    // 超过 5MB 的文件不创建事务; the task's listener is told FILE_SIZE and the rest
                    // of the batch continues.
                    final CloudTransferListener listener = obj.getTransferListener();
                    if (listener != null) {
                        listener.onResult(TRANSACTION_CODE.FILE_SIZE, obj);
                    }
                    continue;
                } else {
                    transactionId = transactionCreator.uploadHash(fShareFile);
                }

                fShareFile.transactionId = transactionId;

                // An id of 0 from uploadHash means no transaction was made, so no callback is
                // attached.
                if (fShareFile.transactionId != 0) {
                    //事务已经创建，可以添加回调
                    FileTransaction transaction = TransactionManager.getInstance().get(transactionId);
                    if (transaction != null) {
                        //回调
                        transaction.addListener(new TransferCallback(obj, fShareFile));
                    }
                }

                // Posted only when registered; otherwise the task gets no result callback.
                FileTransaction fTransaction = TransactionManager.getInstance().get(transactionId);
                if (fTransaction != null) {
                    taskScheduler.post(fTransaction);
                }
            }
        }

    }

    /**
     * 文件下载和上传的回调
     */
    private class TransferCallback implements FShareProgressListener {

        private final CloudFileTask task;
        /**
         * Copied at construction and used only to choose the log prefix.
         */
        private final FILE_LOAD_TYPE loadType;
        private final FShareFile fShareFile;

        TransferCallback(CloudFileTask task, FShareFile fShareFile) {
            this.task = task;
            this.fShareFile = fShareFile;
            this.loadType = fShareFile.loadType;
        }

        @Override
        public void onTransactionResult(TRANSACTION_CODE result, String desc) {
            if (loadType == FILE_LOAD_TYPE.UPLOAD) {
                LogUtil.i("CommonCloudFileLogic", "CloudUpload::CloudFileCallback--->onResult: " + result + " | " + desc);
            } else if (loadType == FILE_LOAD_TYPE.DOWNLOAD) {
                LogUtil.i("CommonCloudFileLogic", "CloudDownload::CloudFileCallback--->onResult: " + result + " | " + desc);
            }

            if (task != null) {
                // An empty fileId leaves in place the fid that onStart stored earlier.
                if (!TextUtils.isEmpty(fShareFile.fileId)) {
                    task.setFid(fShareFile.fileId);
                }

                CloudTransferListener listener = task.getTransferListener();
                if (listener != null) {
                    // Delivers the transaction's code and the task, which by now carries the fid.
                    listener.onResult(result, task);
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            // Progress values are passed through unchanged to the task's listener.
            if (task != null) {
                CloudTransferListener listener = task.getTransferListener();
                if (listener != null) {
                    listener.onProgress(progress, task);
                }
            }
        }

        @Override
        public void onStart(String msg) {
            if (loadType == FILE_LOAD_TYPE.UPLOAD) {
                LogUtil.i("CommonCloudFileLogic", "CloudUpload:::CloudFileCallback--->onStart: " + msg);
            } else if (loadType == FILE_LOAD_TYPE.DOWNLOAD) {
                LogUtil.i("CommonCloudFileLogic", "CloudDownload::CloudFileCallback--->onStart: " + msg);
            }

            if (task != null) {
                // The start message is stored as the fid even when it is empty.
                // onTransactionResult may later overwrite it with fShareFile.fileId.
                task.setFid(msg);
            }
        }

    }

}
