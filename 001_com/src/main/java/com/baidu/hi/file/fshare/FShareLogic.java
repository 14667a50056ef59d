/*
 * Runs file-share uploads and downloads for chat messages. For each transfer it reuses or creates
 * a transaction through TransactionKeyFactory, attaches a listener, and posts the transaction on
 * the shared MessageTransport. Each result is then mapped onto the FShareFile status, the
 * file-list table row, the stored chat message, UI events and the single registered
 * FileRetrieveCallback. Network checks may stop a transfer, or ask the user first through dialogs
 * posted to the main thread. Pause, cancel, download start and most notifications run later as
 * Runnables on the transport, not on the caller's thread, and all of them share one lazily created
 * singleton.
 */
package com.baidu.hi.file.fshare;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.BoothCard;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.callback.FileRetrieveCallback;
import com.baidu.hi.file.fileshare.report.FShareFileReport;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.file.otto.FileGetFileListItemFromDBEvent;
import com.baidu.hi.file.otto.FileProgressEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.file.transaction.FileTransaction;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.file.transaction.TransactionKeyFactory;
import com.baidu.hi.file.transaction.TransactionManager;
import com.baidu.hi.file.view.FileOpenExcess;
import com.baidu.hi.file.view.FileSendChooser;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.task.MessageTransport;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件分享逻辑
 */
public class FShareLogic {

    private static final String TAG = "FShareLogic";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to threads that skip the lock.
     */
    private static volatile FShareLogic sInstance;
    /**
     * Creates transactions, registers them and returns the int id used to look them up in
     * TransactionManager; throughout this class an id of 0 means no transaction is attached, and
     * attach, pause and cancel skip it.
     */
    final TransactionKeyFactory transactionCreator = new TransactionKeyFactory();
    /**
     * Fetched once when the singleton is built; transactions are posted here, while the task
     * Runnables below call TaskExecutor.getTransport() again at each use.
     */
    final MessageTransport sender = TaskExecutor.getTransport();
    /**
     * The only listener for results, progress and user messages; setFileRetrieveCallback replaces
     * it, and every use in this class checks it for null first, so with none registered those
     * notifications are simply dropped.
     */
    private FileRetrieveCallback fileRetrieveCallback;
    /**
     * Written as "upload" by uploadFileInternal and "download" by DownloadTask, so it holds the
     * direction of whichever of the two last started a transfer.
     */
    String transferType = "";

    /**
     * Together with bdussRetryCount this gates requestBduss: an attempt starts only while this
     * flag is false and fewer than 5 attempts have been counted; resetBdussRetry clears both.
     */
    private final AtomicBoolean bdussInProgress;
    private int bdussRetryCount = 0;

    private FShareLogic() {
        bdussInProgress = new AtomicBoolean(false);
    }

    /**
     * Double-checked locking: the unlocked read avoids taking the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static FShareLogic getInstance() {
        if (sInstance == null) {
            synchronized (FShareLogic.class) {
                if (sInstance == null) {
                    sInstance = new FShareLogic();
                }
            }
        }
        return sInstance;
    }

    /**
     * 检测网络并下载
     */
    private void checkNetworkAndDownload(final Context context, final FShareFile fileObj, final ChatMessage2 chatInformation, final boolean forceStart) {
        // A null context does nothing at all, not even a download. Otherwise there are three
        // outcomes: no connection shows an alert whose buttons only close it; a non-WiFi
        // connection without the free-data card asks for confirmation unless the size is known and
        // at most 512000 bytes; everything else downloads at once. For example, a 300000-byte file
        // on mobile data downloads without a dialog, while a null fileObj or a fileSize of 0
        // always asks.
        if (context != null) {
            if (!BOSNetworkTypeUtil.isNetworkConnected(context)) {
                // The dialog is posted to the main thread and the return below leaves at once, so
                // no transfer starts and the caller is not told that it was blocked.
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.getInstance().showAlertDialog(context, context.getString(R.string.fshare_title_network_toast),
                                context.getString(R.string.fshare_no_network_toast),
                                context.getString(R.string.fshare_no_network_button),
                                new DialogManager.DialogCallback() {
                                    @Override
                                    public boolean leftLogic() {
                                        return true;
                                    }

                                    @Override
                                    public boolean rightLogic() {
                                        return true;
                                    }
                                });
                    }
                });
                return;
            }
            // 非WiFi且无免流量卡时，只有不超过512000字节的文件直接下载
            if (BOSNetworkTypeUtil.NETWORK_TYPE.TYPE_WIFI != BOSNetworkTypeUtil.getNetworkType(context) && !HolyCardLogic.getInstance().isFree()
                    && (fileObj == null || fileObj.fileSize <= 0L || fileObj.fileSize > 512000L)) {
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.getInstance().showConfirmDialog(context, context.getString(R.string.fshare_title_toast),
                                context.getString(R.string.fshare_networktoast_content),
                                context.getString(R.string.fshare_button_cancel),
                                context.getString(R.string.fshare_button_continue),
                                new DialogManager.DialogCallback() {
                                    @Override
                                    public boolean leftLogic() {
                                        return true;
                                    }

                                    @Override
                                    public boolean rightLogic() {
                                        // Only the continue button starts the transfer;
                                        // downloadFile posts a DownloadTask, so the work leaves
                                        // the main thread the dialog callback runs on.
                                        downloadFile(fileObj, chatInformation, forceStart);
                                        return true;
                                    }
                                });
                    }
                });
                return;
            }
            downloadFile(fileObj, chatInformation, forceStart);
        }
    }

    /**
     * 关联收发消息和下载上传网络请求
     */
    private void attachCallback(final FShareFile fShareFile, FShareProgressListener module) {
        // An id of 0, or an id that TransactionManager no longer holds, is skipped silently, and
        // module then receives no progress or result from this call.
        if (fShareFile != null && fShareFile.transactionId != 0) {
            FileTransaction transaction = TransactionManager.getInstance().get(fShareFile.transactionId);
            if (transaction != null) {
                transaction.addListener(module);
            }
        }
    }

    /**
     * 更新FileListDB文件状态
     */
    private void updateFileStatusAndNotify(final String fid, final int status, final String path, int transactionId) {
        // The file-list row keyed by fid gets the status and transaction id; the path column is
        // only overwritten for a non-empty path, so passing "" keeps the stored path. The event
        // then carries the same values, with -1 in its third argument.
        ContentValues updateData = new ContentValues();
        updateData.put("status", status);
        updateData.put("transaction_id", transactionId);
        if (!TextUtils.isEmpty(path)) {
            updateData.put("path", path);
        }
        FileListDBUtil.getInstance().updateByKey(updateData, "fid", fid);

        HiApplication.getInstance().postEvent(new FileStatusUpdateEvent(fid, status, -1, transactionId, path));
    }

    /**
     * 检测网络并上传
     */
    private void checkNetworkAndUpload(final Context context, final FShareFile fileObj, final ChatMessage2 chatInformation, final boolean forceStart) {
        // Same shape as checkNetworkAndDownload with a null context doing nothing, but any
        // non-WiFi connection asks for confirmation, whatever the file size or the free-data card.
        // Both the confirm path and the WiFi path mark the message as sending before
        // uploadFileInternal creates and posts the transaction with the given forceStart.
        if (context != null) {
            if (!BOSNetworkTypeUtil.isNetworkConnected(context)) {
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.getInstance().showAlertDialog(context, context.getString(R.string.fshare_title_network_toast),
                                context.getString(R.string.fshare_no_network_toast),
                                context.getString(R.string.fshare_no_network_button),
                                new DialogManager.DialogCallback() {
                                    @Override
                                    public boolean leftLogic() {
                                        return true;
                                    }

                                    @Override
                                    public boolean rightLogic() {
                                        return true;
                                    }
                                });
                    }
                });
                return;
            }
            if (BOSNetworkTypeUtil.NETWORK_TYPE.TYPE_WIFI != BOSNetworkTypeUtil.getNetworkType(context)) {
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.getInstance().showConfirmDialog(context, context.getString(R.string.fshare_title_toast),
                                context.getString(R.string.fshare_networktoast_upload),
                                context.getString(R.string.fshare_button_cancel),
                                context.getString(R.string.fshare_button_send),
                                new DialogManager.DialogCallback() {
                                    @Override
                                    public boolean leftLogic() {
                                        return true;
                                    }

                                    @Override
                                    public boolean rightLogic() {
                                        MessageManager.markSending(chatInformation);
                                        uploadFileInternal(fileObj, chatInformation, forceStart);
                                        return true;
                                    }
                                });
                    }
                });
                return;
            }
            if (chatInformation != null) {
                MessageManager.markSending(chatInformation);
            }
            uploadFileInternal(fileObj, chatInformation, forceStart);
        }
    }

    public FileRetrieveCallback getFileRetrieveCallback() {
        return fileRetrieveCallback;
    }

    /**
     * 重置BDUSS获取状态
     */
    public void resetBdussRetry() {
        // After this, requestBduss can start again and may count up to 5 further attempts.
        bdussRetryCount = 0;
        bdussInProgress.set(false);
    }

    void requestBduss() {
        LogUtil.E(TAG, "BDUSS: Try to get bduss");
        // Because the in-progress flag is set here and only resetBdussRetry clears it, a second
        // call is let through only after a reset; the counter limits the total to 5 between
        // resets, e.g. the sixth call after five resets-free attempts does nothing.
        if (!bdussInProgress.get() && bdussRetryCount < 5) {
            LogUtil.I(TAG, "BDUSS: Start to get bduss");
            bdussInProgress.set(true);
            bdussRetryCount++;
            LogUtil.w(TAG, "loginPassportLogic has been removed");
        }
    }

    /**
     * 取消所有的“正在”上传下载的Transactions
     */
    public void cancelAllTransactions() {
        // setCancelled comes before cancelTransaction, the same order CancelTransferTask and
        // cancelFShareTransaction use, while PauseTransferTask sets the paused flag instead; null
        // entries are skipped. No file status, row or message is changed here.
        for (FileTransaction transaction : TransactionManager.getInstance().getAll()) {
            if (transaction != null) {
                transaction.setCancelled(true);
                transaction.cancelTransaction();
            }
        }
    }

    /**
     * 重新发送单个消息
     */
    void resendMessage(final ChatMessage2 chatInformation) {
        // A null message is ignored. The sender uid comes from AccountManager at call time, not
        // from the message.
        if (chatInformation == null) {
            return;
        }

        // Types 2 and 6 resend the raw content with flag false, type 7 uses the simple send, and
        // every other type sends as a temporary message when ContactManager finds a stranger chat.
        switch (chatInformation.msgType) {
            case 2:
            case 6:
                MessageManager.getInstance().sendMessage(AccountManager.getInstance().getCurrentUid(), chatInformation, chatInformation.getRawContent(),
                        chatInformation.msgType, false, null);
                break;
            case 7:
                MessageManager.getInstance().sendSimpleMessage(AccountManager.getInstance().getCurrentUid(), chatInformation, chatInformation.getContent());
                break;
            default:
                MessageManager.getInstance().sendMessage(AccountManager.getInstance().getCurrentUid(), chatInformation, chatInformation.getContent(), chatInformation.msgType,
                        ContactManager.getInstance().isStrangerChat(chatInformation.msgType, chatInformation.getChatId()), null);
                break;
        }
    }

    /**
     * 选择文件
     */
    public void startFileChooser(Context context, int isMultiple, List<String> acceptArray) {
        // The cast needs acceptArray to be an ArrayList or null; any other List implementation
        // throws ClassCastException here. The chat id and type come from MessageManager's current
        // chat, not from the arguments.
        Intent intent = new Intent(context, FileSendChooser.class);
        intent.putExtra("isWebApp", true);
        intent.putExtra("multiple", isMultiple);
        intent.putStringArrayListExtra("accept", (ArrayList<String>) acceptArray);
        intent.putExtra("com.baidu.hi.file.view.FileFolder.chatImid", MessageManager.getInstance().getChatImid());
        intent.putExtra("com.baidu.hi.file.view.FileFolder.chatType", MessageManager.getInstance().getChatType());
        context.startActivity(intent);
    }

    /**
     * 上传文件，并关联对应文件操作模块的回调
     *
     * @param module 操作对象
     */
    public void uploadFile(ChatMessage2 chatInformation, FShareProgressListener module) {
        // chatInformation must not be null, since it is dereferenced before any check. A
        // transaction still held for the file's id is always reused here, unlike
        // uploadFileInternal, which reuses only when forceStart is set; otherwise a new one is
        // created with forceStart false.
        FShareFile fShareFile = chatInformation.getFShareFile();
        if (fShareFile == null) {
            LogUtil.e(TAG, "upload file obj is null.");
            return;
        }
        LogUtil.I(TAG, "uploadFile: " + fShareFile.fileName);

        int transactionId = 0;
        // Reuse takes precedence over size: a still-registered transaction keeps being used even
        // when the size would now pick the other kind of upload.
        if (TransactionManager.getInstance().get(fShareFile.transactionId) != null) {
            transactionId = fShareFile.transactionId;
        } else if (fShareFile.fileSize > 5242880L) {
            // 超过5242880字节的文件使用大文件上传事务
            switch (fShareFile.targetType) {
                case 1:
                case 7:
                    transactionId = transactionCreator.createLargeUploadForChat(fShareFile, false);
                    break;
                case 2:
                    transactionId = transactionCreator.createLargeUploadForGroup(fShareFile, false);
                    break;
                case 6:
                    transactionId = transactionCreator.createLargeUploadForTopic(fShareFile, false);
                    break;
                // Target types other than 1, 7, 2 and 6 return before any state changes, so the
                // file and message stay untouched and module gets no result.
                default:
                    return;
            }
        } else {
            switch (fShareFile.targetType) {
                case 1:
                case 7:
                    transactionId = transactionCreator.createUploadForChat(fShareFile, false);
                    break;
                case 2:
                    transactionId = transactionCreator.createUploadForGroup(fShareFile, false);
                    break;
                case 6:
                    transactionId = transactionCreator.createUploadForTopic(fShareFile, false);
                    break;
                default:
                    return;
            }
        }
        // The file is marked PROCESSING and UPLOAD with the id in hand before listeners and
        // storage are updated, so the stored message and the callback both see the in-progress
        // state.
        fShareFile.fileStatus = FILE_STATUS.PROCESSING;
        fShareFile.transactionId = transactionId;
        fShareFile.loadType = FILE_LOAD_TYPE.UPLOAD;

        chatInformation.setFShareFile(fShareFile);

        // module is attached before sender.post below, so it is already listening when the
        // transaction runs.
        attachCallback(fShareFile, module);

        // Unlike uploadFileInternal, which posts notifyFileResult to the transport, this writes
        // the message row and calls the callback on the current thread.
        updateChatInformationWithFile(chatInformation, fShareFile);
        if (getFileRetrieveCallback() != null) {
            getFileRetrieveCallback().onResult(chatInformation, fShareFile);
        }

        // Only files with an fid have a file-list row. Status 1 is the same value written at
        // transfer start by uploadFileInternal, DownloadTask and UploadCallback.onStart.
        if (!TextUtils.isEmpty(fShareFile.fileId)) {
            this.updateFileStatusAndNotify(fShareFile.fileId, 1, fShareFile.filePath, transactionId);
        }
        // 开始上传
        FileTransaction transaction = TransactionManager.getInstance().get(transactionId);
        // When the id does not resolve to a transaction, the file is marked FAILED, the message
        // row and callback are updated a second time, and module gets EXCEPTION_ERROR directly,
        // since it was never attached to anything.
        if (transaction != null) {
            sender.post(transaction);
        } else {
            LogUtil.e(TAG, "Can not start upload_transaction: " + fShareFile.toString());
            fShareFile.fileStatus = FILE_STATUS.FAILED;
            fShareFile.transactionId = transactionId;
            fShareFile.loadType = FILE_LOAD_TYPE.UPLOAD;
            chatInformation.setFShareFile(fShareFile);

            updateChatInformationWithFile(chatInformation, fShareFile);
            if (getFileRetrieveCallback() != null) {
                getFileRetrieveCallback().onResult(chatInformation, fShareFile);
            }
            module.onTransactionResult(TRANSACTION_CODE.EXCEPTION_ERROR, "");
        }
    }

    /**
     * 处理上传文件信息
     */
    public void processSendFileResult(ChatMessage2 chatInformation, TRANSACTION_CODE code, String msg) {
        // Maps a transaction result onto three things: fShareFile.fileStatus, the message's
        // sentStatus, and an int row status written through updateFileStatus. It follows the same
        // case table as UploadCallback.onTransactionResult, but does not notify the chat, resend,
        // scan media or touch the report.
        if (chatInformation == null) {
            LogUtil.E(TAG, "processSendFileResult sender obj is null. ");
            return;
        }

        FShareFile fShareFile = chatInformation.getFShareFile();
        if (fShareFile == null) {
            LogUtil.E(TAG, "processSendFileResult file obj is null. ");
            return;
        }

        LogUtil.d(TAG, "processSendFileResult chatSender: " + chatInformation.toString());

        // Every case below assigns status again, so this initial 4 is never the value written;
        // RENAMED with an empty msg returns before anything is written.
        int status = 4;
        switch (code) {
            // SUCCESS has no break: a download sets sentStatus 1 and then falls into the shared
            // branch, where an upload sets sentStatus 4; both end with row status 3 and FINISHED.
            // FAST_UPLOAD and ALREADY_EXIST enter only the shared branch.
            case SUCCESS:
                if (fShareFile.loadType == FILE_LOAD_TYPE.DOWNLOAD) {
                    // 下载文件完成
                    chatInformation.sentStatus = 1;
                }
            case FAST_UPLOAD:
            case ALREADY_EXIST:
                if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    // 文件上传完成，改变消息发送状态
                    chatInformation.sentStatus = 4;
                }
                status = 3;
                fShareFile.fileStatus = FILE_STATUS.FINISHED;
                break;
            case PAUSED:
                status = 2;
                fShareFile.fileStatus = FILE_STATUS.PENDING;
                break;
            // For uploads only fileStatus and the message state change. For any other load type
            // the local file is deleted, and a delete that fails or has nothing to delete (no
            // file, null path) leaves UNKNOWN instead of CANCELLED.
            case CANCELLED:
                fShareFile.fileStatus = FILE_STATUS.CANCELLED;
                // 已取消情况下，上传失败更改消息状态
                if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    fShareFile.fileStatus = FILE_STATUS.CANCELLED;
                    // 消息状态
                    chatInformation.sentStatus = 6;
                } else {
                    if (deleteLocalFile(fShareFile)) {
                        fShareFile.fileStatus = FILE_STATUS.CANCELLED;
                    } else {
                        fShareFile.fileStatus = FILE_STATUS.UNKNOWN;
                    }
                }
                status = 4;
                break;
            case NETWORK_ERROR:
                fShareFile.fileStatus = FILE_STATUS.FAILED;
                // 上传情况下更改消息状态
                if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    // 消息状态
                    chatInformation.sentStatus = 6;
                }
                status = 5;
                break;
            // The local file at filePath is deleted whatever the load type, uploads included;
            // fileStatus becomes FAILED when the delete succeeded and UNKNOWN otherwise.
            case LOCAL_GET_FILE_ERROR:
                if (deleteLocalFile(fShareFile)) {
                    fShareFile.fileStatus = FILE_STATUS.FAILED;
                } else {
                    fShareFile.fileStatus = FILE_STATUS.UNKNOWN;
                }
                // 上传本地文件失败
                if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    // 消息状态
                    chatInformation.sentStatus = 6;
                }
                status = 5;
                break;
            // msg carries the new path. fileStatus is left as it was, and the row gets status 1
            // together with the new path through the RENAMED branch at the end.
            case RENAMED:
                if (msg == null || msg.length() == 0) {
                    LogUtil.E(TAG, "processSendFileResult RENAMED but msg is null. ");
                    return;
                }
                status = 1;
                fShareFile.filePath = msg;
                break;
            // Also calls requestBduss, which may do nothing if its retry gate is closed; the file
            // itself is still reported as failed.
            case BDUSS_ERROR:
                fShareFile.fileStatus = FILE_STATUS.FAILED;
                // 获取bduss
                requestBduss();
                // 上传情况下更改消息状态
                if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    // 消息状态
                    chatInformation.sentStatus = 6;
                }
                status = 5;
                break;
            // Only DOWNLOAD shows the not-existed message here, whereas UploadCallback shows it
            // for any load type other than UPLOAD. The row is removed through FilePresenter before
            // the final updateFileStatus call runs for the same fid.
            case NOT_EXISTED:
                status = 6;
                if (fShareFile.loadType == FILE_LOAD_TYPE.DOWNLOAD) {
                    if (getFileRetrieveCallback() != null) {
                        getFileRetrieveCallback().onMessage(6, R.string.fshare_result_download_not_existed);
                    }
                }
                fShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;
                FilePresenter.getInstance().deleteFileFromDb(fShareFile.fileId);
                break;
            case NO_SPACE:
                status = 8;
                if (getFileRetrieveCallback() != null) {
                    getFileRetrieveCallback().onMessage(8, R.string.fshare_result_upload_quota_error);
                }
                fShareFile.fileStatus = FILE_STATUS.FAILED;

                // 上传情况下更改消息状态
                if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    // 消息状态
                    chatInformation.sentStatus = 6;
                }
                break;
            // Reports message code 8, the same code NO_SPACE uses, but with the expiry text; the
            // row status is 9, fileStatus becomes NOT_EXISTED and the row is removed as in
            // NOT_EXISTED.
            case SHARE_EXPIRATION:
                status = 9;
                if (getFileRetrieveCallback() != null) {
                    getFileRetrieveCallback().onMessage(8, R.string.fshare_result_share_expire);
                }
                fShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;

                // 上传情况下更改消息状态
                if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    // 消息状态
                    chatInformation.sentStatus = 6;
                }
                FilePresenter.getInstance().deleteFileFromDb(fShareFile.fileId);
                break;
            default:
                fShareFile.fileStatus = FILE_STATUS.FAILED;
                // 上传情况下更改消息状态
                if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    // 消息状态
                    chatInformation.sentStatus = 6;
                }
                status = 5;
                break;
        }
        LogUtil.I(TAG, "Update file result: " + chatInformation.sentStatus + " fileStatus: " + fShareFile.fileStatus);

        // Only RENAMED and SUCCESS pass the path; other results pass "", which
        // updateFileStatusAndNotify skips, so the stored path stays. updateFileStatus also writes
        // transaction id 0 into the row in every case.
        if (code == TRANSACTION_CODE.RENAMED || code == TRANSACTION_CODE.SUCCESS) {
            updateFileStatus(fShareFile.fileId, status, fShareFile.filePath);
        } else {
            updateFileStatus(fShareFile.fileId, status, "");
        }
    }

    /**
     * 更新下载上传信息到文件下载列表界面
     */
    public void updateFileProgressInDb(FileDataBean fileInfo, int status, long progress) {
        // Passes the status and progress straight to FilePresenter.deleteTransferingFile; nothing
        // else happens here.
        FilePresenter.getInstance().deleteTransferingFile(fileInfo, status, progress);
    }

    /**
     * 暂停文件传输
     */
    public void pauseFile(final FShareFile fShareFile, final ChatMessage2 chatInformation) {
        // Asynchronous: the pause runs in PauseTransferTask on the transport, so the file's status
        // has not changed yet when this returns.
        TaskExecutor.getTransport().post(new PauseTransferTask(fShareFile, chatInformation));
    }

    /**
     * forceStart becomes DownloadTask's resume flag; the task runs later on the transport, after
     * any dialog has already closed.
     */
    void downloadFile(final FShareFile fShareFile, final ChatMessage2 chatInformation, final boolean forceStart) {
        TaskExecutor.getTransport().post(new DownloadTask(fShareFile, chatInformation, forceStart));
    }

    /**
     * 对应文件操作模块的进度条更新
     */
    public void onFileProgress(FShareFile fShareFile, String senderId, int progress) {
        // The callback needs a sender id, so transfers without a message only get the event.
        // Upload progress that arrives after pause or cancel returns early and skips the event as
        // well; downloads are never filtered. fShareFile must not be null, since loadType is read
        // without a check.
        if (getFileRetrieveCallback() != null && senderId != null) {
            if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                // 文件上传
                FileTransaction transaction = TransactionManager.getInstance()
                        .get(fShareFile.transactionId);
                if (transaction != null) {
                    if (transaction.isPaused() || transaction.isCancelled()) {
                        // 传输已暂停或取消时，丢弃之后到达的进度回调
                        return;
                    }
                }
            }

            LogUtil.I(TAG, "MsgSender::Update file percent: " + progress);
            getFileRetrieveCallback().onProgress(senderId, progress);
        }
        // FileProgressEvent is posted for any file with an fid, even when no callback is
        // registered.
        if (!TextUtils.isEmpty(fShareFile.fileId)) {
            HiApplication.getInstance().postEvent(new FileProgressEvent(fShareFile.fileId, progress));
        }
    }

    public void setFileRetrieveCallback(FileRetrieveCallback fileRetrieveCallback) {
        this.fileRetrieveCallback = fileRetrieveCallback;
    }

    /**
     * 更新文件状态信息
     */
    void updateDBAndNotifyUIForFileListItem(String fid, int status, String path, int transactionId, int progress) {
        // Progress of 0 or less keeps the stored progress and only updates status and transaction
        // id; a positive value is written too. The path is written on its own only when non-empty,
        // and the event is posted whether or not the writes reported success.
        boolean isUpdated = false;
        if (progress > 0) {
            isUpdated = FileListDBUtil.getInstance().updateProgress(fid, status, transactionId, progress);
        } else {
            isUpdated = FileListDBUtil.getInstance().updateStatusAndTransaction(fid, status, transactionId);
        }
        LogUtil.E(TAG, "--updateDBAndNotifyUIForFileListItem--updateFileStatus" + isUpdated);
        if (!TextUtils.isEmpty(path)) {
            boolean isPathUpdated = FileListDBUtil.getInstance().updatePath(fid, path);
            LogUtil.E(TAG, "--updateDBAndNotifyUIForFileListItem--updateFilePath" + isPathUpdated);
        }
        HiApplication.getInstance().postEvent(new FileStatusUpdateEvent(fid, status, -1, transactionId, path));
    }

    /**
     * 开启传输任务
     */
    public void startUploadTransaction(String fid, String gid, long size, boolean isNewTransaction) {
        // Builds a transaction from raw ids rather than from an FShareFile and posts it if the id
        // resolves; no listener is attached, and nothing is reported when it does not resolve.
        int transactionId = transactionCreator.createTransaction(fid, gid, size, isNewTransaction);
        FileTransaction transaction = TransactionManager.getInstance().get(transactionId);
        if (transaction != null) {
            sender.post(transaction);
        }
    }

    /**
     * 点击某一文件，打开文件
     */
    public boolean openFile(Context context, FShareFile fShareFile, ChatMessage2 chatInformation) {
        // Returns false only for a null file or an empty name; true means handled, which also
        // covers the missing-file case where nothing is opened. An empty path defaults to the
        // download folder plus the name, e.g. "a.pdf" becomes FSHARE_DOWNLOAD_DIR + "a.pdf", and
        // that default stays stored on the object.
        if (fShareFile != null) {
            LogUtil.I(TAG, "Open file, filePath: " + fShareFile.filePath + " fileName: "
                    + fShareFile.fileName + " fileType: " + fShareFile.fileType);
            if (fShareFile.fileName == null || fShareFile.fileName.length() == 0) {
                return false;
            }
            if (fShareFile.filePath == null || fShareFile.filePath.length() == 0) {
                fShareFile.filePath = Constant.FSHARE_DOWNLOAD_DIR + fShareFile.fileName;
            }
            // 文件不存在时，更改状态并通知
            File file = new File(fShareFile.filePath);
            // A missing file is reported as NOT_EXISTED with load type DOWNLOAD through
            // notifyFileResult; without a message nothing is reported and the object still keeps
            // the defaulted path.
            if (!file.exists()) {
                if (chatInformation != null) {
                    fShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;
                    fShareFile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
                    notifyFileResult(chatInformation, fShareFile);
                }
                return true;
            }

            String contentType = FileUtil3.getMimeType(fShareFile.fileName);
            // The MIME type comes from the name, lower-cased with Locale.US so the check does not
            // change with the device locale; an unknown or unsupported type opens FileOpenExcess
            // with the whole FShareFile instead.
            if (contentType != null && FileTypeUtils.isSupportedType(contentType.toLowerCase(Locale.US))) {
                FileTypeUtils.openFile(context, fShareFile.filePath, fShareFile.fileName, contentType, fShareFile, chatInformation);
            } else {
                Intent intent = new Intent(context, FileOpenExcess.class);
                intent.putExtra("fshare", fShareFile);
                context.startActivity(intent);
            }
            return true;
        }

        return false;
    }

    /**
     * 更新DB中file
     */
    public void updateFileInDb(final String fid, final String gid) {
        // Runs later on the transport and passes gid to updateMsgId for the row with this fid; the
        // null check skips the write if FileListDBUtil returns no instance.
        TaskExecutor.getTransport().post(new Runnable() {
            public void run() {
                if (FileListDBUtil.getInstance() != null) {
                    FileListDBUtil.getInstance().updateMsgId(fid, gid);
                }
            }
        });
    }

    /**
     * 上传文件，聊天界面使用，可重试
     */
    int uploadFileInternal(FShareFile fShareFile, ChatMessage2 chatInformation, boolean forceStart) {
        // Returns the id of the transaction used, or 0 for a null file or an unsupported target
        // type. Beyond uploadFile it takes forceStart into both reuse and creation, attaches an
        // UploadCallback tied to the message, fills message fields, and stores and reports through
        // notifyFileResult on the transport.
        if (fShareFile != null) {
            LogUtil.I(TAG, "Upload file " + fShareFile.fileName);

            int transactionId = 0;
            // Example: resuming (forceStart true) a 10485760-byte chat file whose transaction is
            // still registered reuses that id; the same call with false, or after the transaction
            // is gone, creates a large upload, since 10485760 > 5242880.
            if (forceStart && TransactionManager.getInstance().get(fShareFile.transactionId) != null) {
                transactionId = fShareFile.transactionId;
            } else if (fShareFile.fileSize > 5242880L) {
                switch (fShareFile.targetType) {
                    case 1:
                    case 7:
                        transactionId = transactionCreator.createLargeUploadForChat(fShareFile, forceStart);
                        break;
                    case 2:
                        transactionId = transactionCreator.createLargeUploadForGroup(fShareFile, forceStart);
                        break;
                    case 6:
                        transactionId = transactionCreator.createLargeUploadForTopic(fShareFile, forceStart);
                        break;
                    default:
                        // Unsupported target types return 0 before any field, row or message is
                        // touched.
                        return 0;
                }
            } else {
                switch (fShareFile.targetType) {
                    case 1:
                    case 7:
                        transactionId = transactionCreator.createUploadForChat(fShareFile, forceStart);
                        break;
                    case 2:
                        transactionId = transactionCreator.createUploadForGroup(fShareFile, forceStart);
                        break;
                    case 6:
                        transactionId = transactionCreator.createUploadForTopic(fShareFile, forceStart);
                        break;
                    default:
                        return 0;
                }
            }
            transferType = "upload";
            fShareFile.fileStatus = FILE_STATUS.PROCESSING;
            fShareFile.transactionId = transactionId;
            fShareFile.loadType = FILE_LOAD_TYPE.UPLOAD;

            // Attached before sender.post below, so the UploadCallback receives the whole run,
            // including the start.
            attachTransactionCallback(chatInformation, fShareFile);

            if (chatInformation != null) {
                // Types 2 and 6, created above with the group and topic factories, address the
                // message to groupId; 1, 7 and any other type address oppositeUid.
                switch (fShareFile.targetType) {
                    case 6:
                    case 2:
                        chatInformation.receiverId = chatInformation.groupId;
                        break;
                    case 1:
                    default:
                        chatInformation.receiverId = chatInformation.oppositeUid;
                        break;
                }

                chatInformation.from = AccountManager.getInstance().getCurrentUid();
                // time copies createTime, so the stored time is when the message was created, not
                // when this upload began; content type 120 is set on every message going through
                // here.
                chatInformation.time = chatInformation.createTime;
                chatInformation.contentType = 120;
                chatInformation.setFShareFile(fShareFile);

                notifyFileResult(chatInformation, fShareFile);
            }

            // As in uploadFile, only a file with an fid updates its row, with status 1 and the
            // path.
            if (!TextUtils.isEmpty(fShareFile.fileId)) {
                this.updateFileStatusAndNotify(fShareFile.fileId, 1, fShareFile.filePath, transactionId);
            }
            // 开始上传
            FileTransaction transaction = TransactionManager.getInstance().get(transactionId);
            if (transaction != null) {
                sender.post(transaction);
            } else {
                LogUtil.E(TAG, "Can not start upload_transaction: " + fShareFile.toString());
                // On failure the result reaches the chat only through notifyFileResult; no
                // listener is called, and the returned id is still the one that did not resolve.
                if (chatInformation != null) {
                    fShareFile.fileStatus = FILE_STATUS.FAILED;
                    fShareFile.transactionId = transactionId;
                    fShareFile.loadType = FILE_LOAD_TYPE.UPLOAD;

                    notifyFileResult(chatInformation, fShareFile);
                }
            }
            return transactionId;
        }
        return 0;
    }

    /**
     * 取消文件上传下载
     */
    public void cancelFileWithContext(final Context context, final FShareFile fShareFile, final ChatMessage2 chatInformation) {
        // Same effect as cancelFile: the work happens in a CancelTransferTask on the transport.
        cancelFile(fShareFile, chatInformation);
    }

    /**
     * 根据文件信息更新聊天信息实体
     */
    public void updateChatInfoWithFile(final ChatMessage2 chatInformation, final BoothCard boothCard) {
        // Stores a BoothCard where updateChatInformationWithFile stores an FShareFile: source 2
        // uses the group table, 6 the topic table, anything else the single-chat table, and
        // msgDBId -1 skips everything. The row is read, its body replaced by the card's XML and
        // its sentStatus copied from chatInformation, then written back by _id; the result is only
        // logged.
        if (chatInformation != null && chatInformation.getMsgDBId() != -1
                && boothCard != null) {
            switch (chatInformation.getMsgSource()) {
                case 2:
                    final MessageChat groupChat = (MessageChat) GroupMessageDBUtil.getInstance().get(chatInformation.getMsgDBId());
                    if (groupChat != null) {
                        groupChat.setFileTransfer(boothCard);
                        groupChat.setMsgBody(boothCard.toXml());
                        groupChat.setSentStatus(chatInformation.sentStatus);
                        boolean updateResult = GroupMessageDBUtil.getInstance().updateWithKey("_id",
                                groupChat, chatInformation.getMsgDBId());
                        LogUtil.I(TAG, "Update chatInformation with file, msgDBId:" + chatInformation.getMsgDBId() + ", result: " + updateResult);
                    }
                    break;
                case 6:
                    final MessageChat topicChat = (MessageChat) TopicMessageDBUtil.getInstance().get(chatInformation.getMsgDBId());
                    if (topicChat != null) {
                        topicChat.setFileTransfer(boothCard);
                        topicChat.setMsgBody(boothCard.toXml());
                        topicChat.setSentStatus(chatInformation.sentStatus);
                        boolean updateResult = TopicMessageDBUtil.getInstance().updateWithKey("_id",
                                topicChat, chatInformation.getMsgDBId());
                        LogUtil.I(TAG, "Update chatInformation with file, msgDBId:" + chatInformation.getMsgDBId() + ", result: " + updateResult);
                    }
                    break;
                default:
                    final MessageChat singleChat = (MessageChat) MessageDao.getInstance().get(chatInformation.getMsgDBId());
                    if (singleChat != null) {
                        singleChat.setFileTransfer(boothCard);
                        singleChat.setMsgBody(boothCard.toXml());
                        singleChat.setSentStatus(chatInformation.sentStatus);
                        boolean updateResult = MessageDao.getInstance().updateWithKey("_id",
                                singleChat, chatInformation.getMsgDBId());
                        LogUtil.I(TAG, "Update chatInformation with file, msgDBId:" + chatInformation.getMsgDBId() + ", result: " + updateResult);
                    }
                    break;
            }
        }
    }

    /**
     * 关联收发消息和下载上传网络请求，上传的情况下，更新对应的聊天信息
     */
    void attachTransactionCallback(final ChatMessage2 chatInformation, final FShareFile fShareFile) {
        // Adds a fresh UploadCallback holding this message and file; id 0, or an id
        // TransactionManager does not hold, attaches nothing.
        if (fShareFile != null && fShareFile.transactionId != 0) {
            FileTransaction transaction = TransactionManager.getInstance().get(fShareFile.transactionId);
            if (transaction != null) {
                transaction.addListener(new UploadCallback(chatInformation, fShareFile));
            }
        }
    }

    public void cancelFile(final FShareFile fShareFile, final ChatMessage2 chatInformation) {
        // Asynchronous; CancelTransferTask decides on the transport whether any state changes.
        TaskExecutor.getTransport().post(new CancelTransferTask(fShareFile, chatInformation));
    }

    /**
     * 下载文件并更新聊天信息
     */
    public void downloadFileWithChat(Context context, FShareFile fShareFile, ChatMessage2 chatInformation) {
        LogUtil.I(TAG, "Download file with chatInformation, file: " + fShareFile);
        // fShareFile must not be null. loadType is forced to DOWNLOAD before the network check,
        // and forceStart false means a new transaction is created rather than an existing one
        // resumed.
        fShareFile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        checkNetworkAndDownload(context, fShareFile, chatInformation, false);
    }

    /**
     * 保存文件: a downloaded file is copied into the save folder under its own name, off the
     * calling thread; a file not downloaded yet is downloaded first, as a tap on it would.
     */
    public void saveFile(final FShareFile fShareFile, final ChatMessage2 chatInformation) {
        if (isFileDownloaded(fShareFile)) {
            TaskExecutor.getTransport().post(new Runnable() {
                public void run() {
                    // The copy result is only logged, so the caller learns nothing about whether
                    // the save worked.
                    com.baidu.hi.file.config.FileStatus status = com.baidu.hi.file.util.FileIoUtils.copyFileTo(
                            fShareFile.filePath, Constant.FILE_SAVE_DIR, fShareFile.fileName);
                    LogUtil.I(TAG, "Save file: " + fShareFile.fileName + " -> " + status);
                }
            });
        } else {
            // The top activity serves as dialog context; when it is null, checkNetworkAndDownload
            // does nothing and the file is neither downloaded nor saved.
            downloadFileWithChat(com.baidu.hi.BaseBridgeActivity.getTopActivity(), fShareFile, chatInformation);
        }
    }

    /**
     * 通知文件完成，聊天界面调用
     */
    void notifyFileResult(final ChatMessage2 chatInformation, final FShareFile fShareFile) {
        // Posted rather than run inline, so the DB read and write leave the caller's thread and
        // the callback fires later on the transport, after the message row has been updated.
        TaskExecutor.getTransport().post(new Runnable() {
            public void run() {
                updateChatInformationWithFile(chatInformation, fShareFile);
                if (getFileRetrieveCallback() != null) {
                    getFileRetrieveCallback().onResult(chatInformation, fShareFile);
                }
            }
        });
    }

    /**
     * 上传文件，并更新聊天信息,仅供聊天界面调用
     */
    public void uploadFileWithChat(FShareFile fShareFile, ChatMessage2 chatInformation) {
        LogUtil.I(TAG, "Upload file with chatInformation, file: " + fShareFile);
        // forceStart false, so an existing transaction is replaced by a new one, and no network
        // check or sending mark is applied on this path.
        uploadFileInternal(fShareFile, chatInformation, false);
    }

    public void updateFileStatus(final String fid, final int status, final String path) {
        // Always writes transaction id 0, detaching the row from any transaction; a non-empty path
        // is written as well.
        updateFileStatusAndNotify(fid, status, path, 0);
    }

    /**
     * 判断TransactionManager中是否含有当前transaction
     */
    public boolean verifyProcessingFile(FileDataBean fileInfo) {
        // Returns false only for a row in status 1 with a nonzero transaction id that
        // TransactionManager no longer holds; that row is rewritten to status 5 with its own path
        // and transaction id 0. Every other input, null included, returns true.
        boolean ret = true;
        if (fileInfo != null && fileInfo.getStatus() == 1
                && fileInfo.getTransactionId() != 0) {
            LogUtil.I(TAG, "Verify file Processing, transactionId: " + fileInfo.getTransactionId());
            ret = TransactionManager.getInstance().get(fileInfo.getTransactionId()) != null;
            if (!ret && fileInfo != null) {
                fileInfo.setStatus(5);
                updateFileStatus(fileInfo.getFid(), fileInfo.getStatus(), fileInfo.getPath());
            }
        }
        return ret;
    }

    /**
     * 继续对应文件上传下载
     */
    public void resumeFile(Context context, FShareFile fShareFile, ChatMessage2 chatInformation) {
        // fShareFile must not be null. forceStart true reuses a still-registered transaction,
        // otherwise one is created with the flag set; any load type other than UPLOAD resumes as a
        // download.
        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
            checkNetworkAndUpload(context, fShareFile, chatInformation, true);
        } else {
            checkNetworkAndDownload(context, fShareFile, chatInformation, true);
        }
    }

    /**
     * 通知文件完成，并重新发送消息
     */
    void notifyFileResultAndResend(final ChatMessage2 chatInformation, final FShareFile fShareFile) {
        // The final file data is stored in the message first, then the callback fires, then the
        // message itself is sent again through resendMessage, all in that order on the transport.
        TaskExecutor.getTransport().post(new Runnable() {
            public void run() {
                updateChatInformationWithFile(chatInformation, fShareFile);
                if (getFileRetrieveCallback() != null) {
                    getFileRetrieveCallback().onResult(chatInformation, fShareFile);
                }
                if (chatInformation != null) {
                    resendMessage(chatInformation);
                }
            }
        });
    }

    /**
     * 判断TransactionManager中是否含有当前transaction
     */
    public boolean verifyProcessingFileStatus(final FShareFile fShareFile, final ChatMessage2 chatInformation) {
        // The return value only says whether the PROCESSING file's transaction is still held. The
        // DB check and the FAILED fix-up run later on the transport, so a false return comes
        // before the change; a row already at status 3, or no row at all, is left alone.
        boolean ret = true;
        if (fShareFile != null && fShareFile.fileStatus == FILE_STATUS.PROCESSING
                && fShareFile.transactionId != 0 && fShareFile.fileId != null) {
            LogUtil.I(TAG, "Verify file Processing, transactionId: " + fShareFile.transactionId);
            ret = TransactionManager.getInstance().get(fShareFile.transactionId) != null;
            if (!ret && fShareFile != null && chatInformation != null) {
                // 当DB中数据状态为完成时，不需要处理
                TaskExecutor.getTransport().post(new Runnable() {
                    public void run() {
                        FileDataBean fileInfo = FileListDBUtil.getInstance().getByFid(fShareFile.fileId);
                        if (fileInfo != null && fileInfo.getStatus() != 3) {
                            fShareFile.fileStatus = FILE_STATUS.FAILED;
                            notifyFileResult(chatInformation, fShareFile);
                            // Writes FAILED's own code into the row and resets its transaction id
                            // to 0, while notifyFileResult updates the message separately.
                            updateFileStatus(fShareFile.fileId, fShareFile.fileStatus.getCode(), fShareFile.filePath);
                            LogUtil.e(TAG, "MsgSender::Changed to Fail.");
                        }
                    }
                });
            }
        }
        return ret;
    }

    /**
     * 根据文件信息更新聊天信息实体
     */
    public void updateChatInformationWithFile(final ChatMessage2 chatInformation, final FShareFile fShareFile) {
        // The table is chosen by message source: 2 group, 6 topic, anything else single chat. The
        // row is read, given the file, its XML body and the current sentStatus, and written back
        // keyed by _id. A null argument, msgDBId -1 or a missing row does nothing, and the update
        // result is only logged.
        if (chatInformation != null && chatInformation.getMsgDBId() != -1
                && fShareFile != null) {
            switch (chatInformation.getMsgSource()) {
                case 2:
                    final MessageChat groupChat = (MessageChat) GroupMessageDBUtil.getInstance().get(chatInformation.getMsgDBId());
                    if (groupChat != null) {
                        groupChat.setFileShare(fShareFile);
                        groupChat.setMsgBody(fShareFile.toXml());
                        groupChat.setSentStatus(chatInformation.sentStatus);
                        boolean updateResult = GroupMessageDBUtil.getInstance().updateWithKey("_id",
                                groupChat, chatInformation.getMsgDBId());
                        LogUtil.I(TAG, "Update chatInformation with file, msgDBId:" + chatInformation.getMsgDBId() + ", result: " + updateResult);
                    }
                    break;
                case 6:
                    final MessageChat topicChat = (MessageChat) TopicMessageDBUtil.getInstance().get(chatInformation.getMsgDBId());
                    if (topicChat != null) {
                        topicChat.setFileShare(fShareFile);
                        topicChat.setMsgBody(fShareFile.toXml());
                        topicChat.setSentStatus(chatInformation.sentStatus);
                        boolean updateResult = TopicMessageDBUtil.getInstance().updateWithKey("_id",
                                topicChat, chatInformation.getMsgDBId());
                        LogUtil.I(TAG, "Update chatInformation with file, msgDBId:" + chatInformation.getMsgDBId() + ", result: " + updateResult);
                    }
                    break;
                default:
                    final MessageChat singleChat = (MessageChat) MessageDao.getInstance().get(chatInformation.getMsgDBId());
                    if (singleChat != null) {
                        singleChat.setFileShare(fShareFile);
                        singleChat.setMsgBody(fShareFile.toXml());
                        singleChat.setSentStatus(chatInformation.sentStatus);
                        boolean updateResult = MessageDao.getInstance().updateWithKey("_id",
                                singleChat, chatInformation.getMsgDBId());
                        LogUtil.I(TAG, "Update chatInformation with file, msgDBId:" + chatInformation.getMsgDBId() + ", result: " + updateResult);
                    }
                    break;
            }
        }
    }

    /**
     * Same write as updateDBAndNotifyUIForFileListItem without the path update or the event;
     * progress of 0 or less keeps the stored progress.
     */
    void updateFileStatusAndTransaction(final String fid, final int status, final int transactionId, int progress) {
        if (progress > 0) {
            FileListDBUtil.getInstance().updateProgress(fid, status, transactionId, progress);
        } else {
            FileListDBUtil.getInstance().updateStatusAndTransaction(fid, status, transactionId);
        }
    }

    /**
     * 获取FileListDB中文件对象
     */
    public void loadFileListItemFromDb(final String fid) {
        // The row comes back only through FileGetFileListItemFromDBEvent, which carries a null
        // item when fid has no row.
        TaskExecutor.getTransport().post(new Runnable() {
            public void run() {
                FileDataBean fileListItem = FileListDBUtil.getInstance().getByFid(fid);
                FileGetFileListItemFromDBEvent fileGetFileListItemFromDBEvent = new FileGetFileListItemFromDBEvent(fid, fileListItem);
                HiApplication.getInstance().postEvent(fileGetFileListItemFromDBEvent);
            }
        });
    }

    /**
     * 添加数据到DB
     */
    void addFileListItemToDb(final FShareFile fShareFile) {
        // An existing row keeps its data, else a new row is created; either way the transaction id
        // is the file's transaction id when it is nonzero, otherwise this object's hashCode.
        final int txId = fShareFile.transactionId != 0 ? fShareFile.transactionId : FShareLogic.this.hashCode();
        // An empty fid always goes to the insert path, because the existing-row lookup is skipped
        // for it.
        if (!TextUtils.isEmpty(fShareFile.fileId) && FileListDBUtil.getInstance().getByFid(fShareFile.fileId) != null) {
            LogUtil.E(TAG, "---addFileListItemToDB--DB Already");
            FileListDBUtil.getInstance().updateTransactionId(fShareFile.fileId, txId);
            return;
        }

        LogUtil.E(TAG, "---addFileListItemToDB--addDB");
        // New rows start at status 1 with op type 2, and targetId fills both gid and toImid; the
        // row time is server time, while the event below carries the local clock.
        FileDataBean fileListItem = new FileDataBean();
        fileListItem.setGid(fShareFile.targetId);
        fileListItem.setFromImid(fShareFile.fromImid);
        fileListItem.setToImid(fShareFile.targetId);
        fileListItem.setFid(fShareFile.fileId);
        fileListItem.setStatus(1);
        fileListItem.setOpType(2);
        fileListItem.setPath(fShareFile.filePath);
        fileListItem.setName(fShareFile.fileName);
        fileListItem.setShareKey(fShareFile.key);
        fileListItem.setTargetType(fShareFile.targetType);
        fileListItem.setTime(ServerTimeManager.getInstance().getServerTime());
        fileListItem.setSize(fShareFile.fileSize);
        fileListItem.setUploadUserName(fShareFile.uploadUserName);
        fileListItem.setTransactionId(txId);
        FileListDBUtil.getInstance().saveItem(fileListItem);
        HiApplication.getInstance().postEvent(new FileAddTransferingEvent(fShareFile.fileId, fShareFile.uploadUserName, fShareFile.fileSize, 1,
                System.currentTimeMillis(), 2, fileListItem));
    }

    /**
     * True only when the file is FINISHED, has a path, exists, and its length equals fileSize
     * exactly; e.g. a 1000-byte record with a 999-byte file on disk is not downloaded, so saveFile
     * downloads it again.
     */
    public boolean isFileDownloaded(FShareFile fShareFile) {
        if (fShareFile == null) {
            return false;
        }

        if (fShareFile.fileStatus == FILE_STATUS.FINISHED) {
            if (!TextUtils.isEmpty(fShareFile.filePath)) {
                return new File(fShareFile.filePath).exists() && new File(fShareFile.filePath).length() == fShareFile.fileSize;
            }
        }
        return false;
    }

    /**
     * False for a null file or path, a missing file, or a failed File.delete; true only when a
     * file was actually removed.
     */
    boolean deleteLocalFile(FShareFile fRetrieveFile) {
        if (fRetrieveFile != null && fRetrieveFile.filePath != null) {
            File file = new File(fRetrieveFile.filePath);
            if (file.exists()) {
                return file.delete();
            }
            LogUtil.i(TAG, "deleteFile::文件不存在");
        }
        return false;
    }

    /**
     * Only stops the transaction, marking it cancelled first; no row, message or callback is
     * updated here, so any change comes from the transaction's listeners.
     */
    public void cancelFShareTransaction(FShareFile fShareFile) {
        LogUtil.i(TAG, "cancelFShareTransaction::file->" + fShareFile);
        if (fShareFile != null && fShareFile.transactionId != 0) {
            FileTransaction transaction = TransactionManager.getInstance().get(fShareFile.transactionId);
            if (transaction != null) {
                transaction.setCancelled(true);
                transaction.cancelTransaction();
            }
        }
    }

    /**
     * The local file is deleted for DOWNLOAD and UNKNOWN load types only, so an upload keeps its
     * source file.
     */
    public void cancelProcessingFShare(FShareFile fShareFile) {
        LogUtil.i(TAG, "cancelProcessingFShare::file->" + fShareFile);
        if (fShareFile != null) {
            this.cancelFShareTransaction(fShareFile);
            switch (fShareFile.loadType) {
                case DOWNLOAD:
                    LogUtil.i(TAG, "cancelProcessingFShare::删除下载文件");
                    boolean isDownloadDeleted = deleteLocalFile(fShareFile);
                    LogUtil.i(TAG, "cancelProcessingFShare::文件是否删除成功？isDownloadDeleted->" + isDownloadDeleted);
                    break;
                case UNKNOWN:
                    LogUtil.i(TAG, "cancelProcessingFShare::删除下载文件");
                    boolean isUnknownDeleted = deleteLocalFile(fShareFile);
                    LogUtil.i(TAG, "cancelProcessingFShare::文件是否删除成功？isUnknownDeleted->" + isUnknownDeleted);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posted by downloadFile; it follows uploadFileInternal's steps for a download and also
     * registers the file in the file-list table before posting the transaction.
     */
    private class DownloadTask implements Runnable {
        private final FShareFile shareFile;
        private final ChatMessage2 chatInfo;
        private final boolean resume;

        DownloadTask(FShareFile shareFile, ChatMessage2 chatInfo, boolean resume) {
            this.shareFile = shareFile;
            this.chatInfo = chatInfo;
            this.resume = resume;
        }

        @Override
        public void run() {
            if (this.shareFile != null) {
                LogUtil.I(TAG, "Download file " + this.shareFile.fileName);

                int transactionId = 0;
                // resume reuses a still-registered transaction; otherwise a new one is created
                // with resume passed along. Target types outside 1, 7, 2 and 6 leave the id at 0,
                // and the task still marks the file PROCESSING with id 0, attaches nothing, and
                // ends in the FAILED branch below.
                if (resume && TransactionManager.getInstance().get(this.shareFile.transactionId) != null) {
                    transactionId = this.shareFile.transactionId;
                } else {
                    switch (this.shareFile.targetType) {
                        case 1:
                        case 7:
                            transactionId = transactionCreator.createDownloadForChat(this.shareFile, resume);
                            break;
                        case 2:
                            transactionId = transactionCreator.createDownloadForGroup(this.shareFile, resume);
                            break;
                        case 6:
                            transactionId = transactionCreator.createDownloadForTopic(this.shareFile, resume);
                            break;
                        default:
                            break;
                    }
                }

                transferType = "download";
                this.shareFile.fileStatus = FILE_STATUS.PROCESSING;
                this.shareFile.transactionId = transactionId;

                attachTransactionCallback(chatInfo, this.shareFile);

                if (chatInfo != null) {
                    chatInfo.setFShareFile(this.shareFile);
                    notifyFileResult(chatInfo, this.shareFile);
                }
                if (!TextUtils.isEmpty(this.shareFile.fileId)) {
                    // Existing rows get status 1, the new id and the path, plus the progress when
                    // it is positive.
                    updateDBAndNotifyUIForFileListItem(this.shareFile.fileId, 1,
                            this.shareFile.filePath, transactionId, this.shareFile.progress);
                }
                // Runs after the status update above; when the fid already has a row, only its
                // transaction id is written again.
                addFileListItemToDb(this.shareFile);

                FileTransaction transaction = TransactionManager.getInstance().get(transactionId);
                // Posted only after the row and message updates above, so the transaction starts
                // with both already in place.
                if (transaction != null) {
                    sender.post(transaction);
                } else {
                    LogUtil.E(TAG, "Can not start download_transaction: " + this.shareFile.toString());
                    if (chatInfo != null) {
                        this.shareFile.fileStatus = FILE_STATUS.FAILED;
                        this.shareFile.transactionId = transactionId;

                        notifyFileResult(chatInfo, this.shareFile);
                    }
                }
            }
        }
    }

    /**
     * Sets the paused flag before cancelTransaction, which is what lets onFileProgress drop late
     * upload progress. isRunning is read before the transaction is stopped.
     */
    private class PauseTransferTask implements Runnable {
        private final FShareFile fShareFile;
        private final ChatMessage2 chatInformation;

        PauseTransferTask(FShareFile fShareFile, ChatMessage2 chatInformation) {
            this.fShareFile = fShareFile;
            this.chatInformation = chatInformation;
        }

        @Override
        public void run() {
            LogUtil.I(TAG, "Pause file, transactionId: " + (fShareFile != null ? fShareFile.transactionId : ""));
            boolean isRunning = false;
            if (fShareFile != null && fShareFile.transactionId != 0) {
                FileTransaction transaction = TransactionManager.getInstance().get(fShareFile.transactionId);
                if (transaction != null) {
                    isRunning = transaction.isRunning();
                    transaction.setPaused(true);
                    transaction.cancelTransaction();
                }
            }

            // A FINISHED file counts as running, so the final fix-up at the end of this task is
            // skipped for it.
            if (fShareFile != null && fShareFile.fileStatus == FILE_STATUS.FINISHED) {
                isRunning = true;
            }

            if (fShareFile != null) {
                // Positive progress is saved with PENDING's code, the transaction id and the
                // progress. The message row is then stored as PENDING for every non-null file,
                // even one that was running or FINISHED.
                if (fShareFile.progress > 0) {
                    // 暂停，如果进度大于0，则存入当前已下载进度
                    fShareFile.fileStatus = FILE_STATUS.PENDING;
                    updateFileStatusAndTransaction(fShareFile.fileId, fShareFile.fileStatus.getCode(), fShareFile.transactionId, fShareFile.progress);
                }

                // 更新chat info
                fShareFile.fileStatus = FILE_STATUS.PENDING;
                updateChatInformationWithFile(chatInformation, fShareFile);
            }

            // 传输正在进行或已完成时，不进行修改操作
            if (!isRunning && fShareFile != null) {
                // 等待
                fShareFile.fileStatus = FILE_STATUS.PENDING;
                updateFileStatus(fShareFile.fileId, fShareFile.fileStatus.getCode(), "");
                notifyFileResult(chatInformation, fShareFile);
            }
        }
    }

    /**
     * Uses the same gate as pause: with a running transaction or a FINISHED file nothing more
     * changes here. Otherwise the file becomes CANCELLED, an upload's message gets sentStatus 6
     * before the row and message are written, and markSendFailed runs after notifyFileResult has
     * been posted.
     */
    private class CancelTransferTask implements Runnable {
        private final FShareFile fShareFile;
        private final ChatMessage2 chatInformation;

        CancelTransferTask(FShareFile fShareFile, ChatMessage2 chatInformation) {
            this.fShareFile = fShareFile;
            this.chatInformation = chatInformation;
        }

        @Override
        public void run() {
            LogUtil.I(TAG, "Cancel file, transactionId: " + (fShareFile != null ? fShareFile.transactionId : ""));
            boolean isRunning = false;
            if (fShareFile != null && fShareFile.transactionId != 0) {
                FileTransaction transaction = TransactionManager.getInstance().get(fShareFile.transactionId);
                if (transaction != null) {
                    isRunning = transaction.isRunning();
                    transaction.setCancelled(true);
                    transaction.cancelTransaction();
                }
            }

            if (fShareFile != null && fShareFile.fileStatus == FILE_STATUS.FINISHED) {
                isRunning = true;
            }

            // 传输正在进行或已完成时，不进行修改操作
            if (!isRunning && fShareFile != null) {
                // 当进行上传取消时，更新为取消消息状态
                fShareFile.fileStatus = FILE_STATUS.CANCELLED;
                if (chatInformation != null && fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    chatInformation.sentStatus = 6;
                }
                updateFileStatus(fShareFile.fileId, fShareFile.fileStatus.getCode(), "");

                notifyFileResult(chatInformation, fShareFile);

                if (chatInformation != null && fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                    MessageManager.markSendFailed(chatInformation);
                }
            }
        }
    }

    /**
     * Attached by attachTransactionCallback for uploads and downloads alike; it holds the message
     * and the file and turns each transaction event into file status, row status, message updates
     * and notifications.
     */
    private class UploadCallback implements FShareProgressListener {
        private String senderId;
        private final FShareFile fShareFile;
        private final ChatMessage2 chatInformation;

        /**
         * Row status to write. It starts at 1 and persists across calls on this listener, so
         * RENAMED, which does not set it, writes whatever the previous result left, or 1 if none
         * came before.
         */
        private int status = 1;

        UploadCallback(ChatMessage2 chatInformation, FShareFile fShareFile) {
            this.fShareFile = fShareFile;
            this.chatInformation = chatInformation;
            if (chatInformation != null) {
                senderId = chatInformation.getSenderId();
            }
        }

        @Override
        public void onTransactionResult(TRANSACTION_CODE transaction_code, String msg) {
            // The report is sent for every result except PAUSED and CANCELLED; those replace it
            // with a fresh FShareFileReport instead.
            if (transaction_code != TRANSACTION_CODE.PAUSED && transaction_code != TRANSACTION_CODE.CANCELLED) {
                fShareFile.report.report();
            } else {
                fShareFile.report = new FShareFileReport();
            }

            if (fShareFile != null) {
                switch (transaction_code) {
                    // SUCCESS has no break: it adds images and videos to the gallery by the path's
                    // extension (for uploads too), sets sentStatus 1 for a download, then falls
                    // into the shared branch that sets row status 3 and FINISHED.
                    case SUCCESS:
                        FILE_TYPE type = FileTypeHelper.getFileType(FileTypeUtil.getExtension(fShareFile.filePath));

                        if (type == FILE_TYPE.IMAGE || type == FILE_TYPE.VIDEO) {
                            BitmapUtil.addToGallery(HiApplication.context, fShareFile.filePath);
                        }

                        if (chatInformation != null && fShareFile.loadType == FILE_LOAD_TYPE.DOWNLOAD) {
                            // 下载文件完成
                            chatInformation.sentStatus = 1;
                        }
                    case FAST_UPLOAD:
                    case ALREADY_EXIST:
                        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD && chatInformation != null) {
                            // 文件上传完成，改变消息发送状态
                            chatInformation.sentStatus = 4;
                        }
                        status = 3;
                        fShareFile.fileStatus = FILE_STATUS.FINISHED;
                        break;
                    case PAUSED:
                        status = 2;
                        fShareFile.fileStatus = FILE_STATUS.PENDING;
                        break;
                    case CANCELLED:
                        fShareFile.fileStatus = FILE_STATUS.CANCELLED;
                        // 已取消情况下，上传失败更改消息状态
                        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD && chatInformation != null) {
                            fShareFile.fileStatus = FILE_STATUS.CANCELLED;
                            // 消息状态
                            chatInformation.sentStatus = 6;
                        } else {
                            if (deleteLocalFile(fShareFile)) {
                                fShareFile.fileStatus = FILE_STATUS.CANCELLED;
                            } else {
                                fShareFile.fileStatus = FILE_STATUS.UNKNOWN;
                            }
                        }
                        status = 4;
                        break;
                    case NETWORK_ERROR:
                        fShareFile.fileStatus = FILE_STATUS.FAILED;
                        // 上传情况下更改消息状态
                        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD && chatInformation != null) {
                            // 消息状态
                            chatInformation.sentStatus = 6;
                        }
                        status = 5;
                        break;
                    case LOCAL_GET_FILE_ERROR:
                        if (deleteLocalFile(fShareFile)) {
                            fShareFile.fileStatus = FILE_STATUS.FAILED;
                        } else {
                            fShareFile.fileStatus = FILE_STATUS.UNKNOWN;
                        }
                        // 上传本地文件失败
                        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD && chatInformation != null) {
                            // 消息状态
                            chatInformation.sentStatus = 6;
                        }
                        status = 5;
                        break;
                    // Only the path changes; fileStatus stays, and an empty msg returns before any
                    // row or message update.
                    case RENAMED:
                        if (msg == null || msg.length() == 0) {
                            return;
                        }
                        fShareFile.filePath = msg;
                        break;
                    case BDUSS_ERROR:
                        fShareFile.fileStatus = FILE_STATUS.FAILED;
                        // 获取bduss
                        requestBduss();
                        // 上传情况下更改消息状态
                        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD && chatInformation != null) {
                            // 消息状态
                            chatInformation.sentStatus = 6;
                        }
                        status = 5;
                        break;
                    // The message is shown for any load type other than UPLOAD, so UNKNOWN is
                    // included too.
                    case NOT_EXISTED:
                        status = 6;
                        if (fShareFile.loadType != FILE_LOAD_TYPE.UPLOAD) {
                            if (getFileRetrieveCallback() != null) {
                                getFileRetrieveCallback().onMessage(6, R.string.fshare_result_download_not_existed);
                            }
                        }
                        fShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;
                        FilePresenter.getInstance().deleteFileFromDb(fShareFile.fileId);
                        break;
                    case NO_SPACE:
                        status = 8;
                        if (getFileRetrieveCallback() != null) {
                            getFileRetrieveCallback().onMessage(8, R.string.fshare_result_upload_quota_error);
                        }
                        fShareFile.fileStatus = FILE_STATUS.FAILED;

                        // 上传情况下更改消息状态
                        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD && chatInformation != null) {
                            // 消息状态
                            chatInformation.sentStatus = 6;
                        }
                        break;
                    case SHARE_EXPIRATION:
                        status = 9;
                        if (getFileRetrieveCallback() != null) {
                            getFileRetrieveCallback().onMessage(8, R.string.fshare_result_share_expire);
                        }
                        fShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;

                        // 上传情况下更改消息状态
                        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD && chatInformation != null) {
                            // 消息状态
                            chatInformation.sentStatus = 6;
                        }
                        FilePresenter.getInstance().deleteFileFromDb(fShareFile.fileId);
                        break;
                    default:
                        fShareFile.fileStatus = FILE_STATUS.FAILED;
                        // 上传情况下更改消息状态
                        if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD && chatInformation != null) {
                            // 消息状态
                            chatInformation.sentStatus = 6;
                        }
                        status = 5;
                        break;
                }
                LogUtil.E(TAG, "Update file transaction_code: " + transaction_code + " fileStatus: " + fShareFile.fileStatus);

                if (fShareFile != null) {
                    if (transaction_code == TRANSACTION_CODE.RENAMED || transaction_code == TRANSACTION_CODE.SUCCESS) {
                        updateFileStatus(fShareFile.fileId, status, fShareFile.filePath);
                    } else {
                        updateFileStatus(fShareFile.fileId, status, "");
                    }

                    // Downloads always notify and, on SUCCESS, also send UI event 131093 before
                    // falling into the media scan shared with FAST_UPLOAD and ALREADY_EXIST.
                    // Finished uploads are stored and resent, PAUSED only notifies, and any other
                    // upload result notifies and marks the send failed. Other load types only
                    // notify.
                    if (chatInformation != null) {
                        if (fShareFile.loadType == FILE_LOAD_TYPE.DOWNLOAD) {
                            notifyFileResult(chatInformation, fShareFile);
                            switch (transaction_code) {
                                case SUCCESS:
                                    // 文件下载完毕，通知界面更新文件信息
                                    ChatMessage2 temp = new ChatMessage2();
                                    // The event carries a separate ChatMessage2 holding only the
                                    // DB id and the new file XML body, not the full message
                                    // object.
                                    temp.setMsgDBId(chatInformation.getMsgDBId());
                                    temp.setMsgBody(fShareFile.toXml());
                                    UIEvent.getInstance().sendEvent(131093, temp);
                                case FAST_UPLOAD:
                                case ALREADY_EXIST:
                                    MediaScannerConnection.scanFile(HiApplication.context,
                                            new String[]{fShareFile.filePath},
                                            null, null);
                                    break;
                                default:
                                    break;
                            }
                        } else if (fShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                            switch (transaction_code) {
                                case SUCCESS:
                                case FAST_UPLOAD:
                                case ALREADY_EXIST:
                                    notifyFileResultAndResend(chatInformation, fShareFile);
                                    break;
                                case PAUSED:
                                    notifyFileResult(chatInformation, fShareFile);
                                    break;
                                default:
                                    notifyFileResult(chatInformation, fShareFile);
                                    MessageManager.markSendFailed(chatInformation);
                                    break;
                            }
                        } else {
                            notifyFileResult(chatInformation, fShareFile);
                        }
                    }
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            // Forwards the sender id captured at construction; with no message it is null, so only
            // FileProgressEvent is posted.
            onFileProgress(fShareFile, senderId, progress);
        }

        @Override
        public void onStart(final String msgId) {
            // The file is read back from the message rather than from this listener's field, and
            // the stored row gets that file's XML body.
            if (chatInformation != null) {
                FShareFile fShareFile = chatInformation.getFShareFile();
                if (fShareFile != null) {
                    chatInformation.setMsgBody(fShareFile.toXml());
                    updateChatInformationWithFile(chatInformation, fShareFile);
                }
            }
            // msgId is passed as the fid, so the file-list row with that id gets status 1 and
            // transaction id 0 while its path stays unchanged.
            updateFileStatus(msgId, 1, "");
        }
    }
}
