package com.baidu.hi.file.fshare;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.data.FileDataUtil;
import com.baidu.hi.file.data.ForwardResponse;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.otto.FileDeleteEvent;
import com.baidu.hi.file.otto.FileGetFileListItemFromDBEvent;
import com.baidu.hi.file.otto.FileListGetEvent;
import com.baidu.hi.file.otto.FileTransferingEvent;
import com.baidu.hi.file.otto.FileTransferingListGetEvent;
import com.baidu.hi.file.view.FileListItemDetailActivity;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 提供海我文件（群/个人）转发/分享/打开/下载等功能。
 */
public class FilePresenter {
    private static volatile FilePresenter instance = null;
    private FileListItem currentFileListItem;

    private FilePresenter() {
    }

    /**
     * This uses double-checked locking; the volatile field makes sure other threads see a fully
     * constructed instance.
     */
    public static FilePresenter getInstance() {
        if (FilePresenter.instance == null) {
            synchronized (FilePresenter.class) {
                if (FilePresenter.instance == null) {
                    FilePresenter.instance = new FilePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * 文件转发回复接口。
     */
    public interface FileForwardHandler {
        void onForwardSucceeded(FShareFile file);

        void onForwardFailed(FShareFile file);
    }

    /**
     * 从文件列表项构造相应的fileShareFile对象（海我文件）。
     * @param fileListItem
     * @return FShareFile
     */
    private FShareFile produceFShareFile(FileListItem fileListItem) {
        if (fileListItem == null) {
            LogUtil.E("FilePresenter", "produceFShareFileFromFIleListItem|fileListItem=null");
            return null;
        }
        FShareFile fShareFile = new FShareFile();
        fShareFile.fileId = fileListItem.getFid();
        fShareFile.fileName = fileListItem.getFn();
        fillFilePath(FileDataUtil.getFileDbItemByFid(fileListItem.getFid()), fShareFile);
        fShareFile.fileSize = fileListItem.getFs();

        return fShareFile;
    }

    /**
     * A non-empty stored path takes precedence over everything else. Otherwise the path is rebuilt
     * from the download directory plus the stored name, or set to null when there is no name. When
     * no database record exists, filePath is left unchanged.
     */
    private void fillFilePath(FileDataBean fileDataBean, FShareFile fShareFile) {
        if (fileDataBean != null) {
            if (TextUtils.isEmpty(fileDataBean.getPath())) {
                if (!TextUtils.isEmpty(fileDataBean.getName())) {
                    fShareFile.filePath = Constant.FILE_DOWNLOAD_DIR + fileDataBean.getName();
                } else {
                    fShareFile.filePath = null;
                }
            } else {
                fShareFile.filePath = fileDataBean.getPath();
            }
        }
    }

    private void postForwardFile(final FShareFile file, final int targetType, final int chatType, final long fromId,
            final long toId,
            final FileForwardHandler fileForwardHandler) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                forwardFileAsync(file, targetType, chatType, fromId, toId, fileForwardHandler);
            }
        });
    }

    /**
     * 解析file的messageId，拆分为各个字段。
     * @param messageId
     * @return String[] 字段数组，格式不对时为null
     */
    private String[] parseMessageId(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return null;
        }

        String[] keys = messageId.split("@");
        // A message id must have exactly eight "@"-separated fields, for example
        // "x@1@2@3@4@name@5@6". Index 0 is never read by the callers; indexes 1 to 7 are passed to
        // the chat message builders.
        if (keys.length != 8) {
            LogUtil.E("FilePresenter", "parseMessageId|keys.length!=8|messageId:" + messageId);
            return null;
        }
        return keys;
    }

    public FileListItem getCurrentFileListItem() {
        return currentFileListItem;
    }

    /**
     * 解析file的messageId并构建ChatMessage2对象。
     * @param file
     * @return ChatMessage2 chat message
     */
    public ChatMessage2 parseFileMessage(FShareFile file, int chatType) {
        String id = file != null ? file.msgId : "";
        String[] keys = parseMessageId(id);
        // The length check only restates what parseMessageId already guarantees, which is exactly
        // eight fields. The numeric fields are still parsed without a guard, so a malformed number
        // throws NumberFormatException to the caller.
        if (keys == null || keys.length <= 6) {
            return null;
        }
        ChatMessage2 chatMessage = null;
        // Chat types 2 and 6 are group chats, where field 6 is read as a long. In every other chat
        // type field 6 is read as a boolean, and Boolean.valueOf returns false for any text other
        // than "true".
        if (chatType == 2 || chatType == 6) {
            chatMessage = FileDataUtil.createFileMessageByType(Long.valueOf(keys[1]).longValue(),
                    Long.valueOf(keys[2]).longValue(), Integer.valueOf(keys[3]).intValue(),
                    Long.valueOf(keys[4]).longValue(), keys[5], Long.valueOf(keys[6]).longValue(),
                    Integer.valueOf(keys[7]).intValue(), chatType);
        } else {
            chatMessage = FileDataUtil.createFileMessage(Long.valueOf(keys[1]).longValue(),
                    Long.valueOf(keys[2]).longValue(), Integer.valueOf(keys[3]).intValue(),
                    Long.valueOf(keys[4]).longValue(), keys[5], Boolean.valueOf(keys[6]).booleanValue(),
                    Integer.valueOf(keys[7]).intValue());
        }

        return chatMessage;
    }

    /**
     * 从文件列表项构造相应的fileShareFile对象（海我文件）
     * @param fileListItem
     * @param targetType
     * @param targetId
     * @return FShareFile FShareFile对象
     */
    FShareFile produceFShareFileWithTarget(FileListItem fileListItem, int targetType, long targetId) {
        if (fileListItem == null) {
            LogUtil.E("FilePresenter", "produceFShareFileFromFIleListItem2|fileListItem=null");
            return null;
        }
        FShareFile fShareFile = new FShareFile();
        fShareFile.uploaderUid = fileListItem.getUpuid();
        fShareFile.fileId = fileListItem.getFid();
        fShareFile.fileName = fileListItem.getFn();

        fillFilePath(FileDataUtil.getFileDbItemByFid(fileListItem.getFid()), fShareFile);
        fShareFile.fileSize = fileListItem.getFs();
        fShareFile.targetType = targetType;
        fShareFile.targetId = targetId;
        return fShareFile;

    }

    /**
     * 获取目录（群/个人）下文件列表，并与本地列表合并。
     */
    public void fetchFileListAsync(final int targetType, final long tm, final int pageSize, final int pageIndex,
            final List<FileListItem> localData) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<FileListItem> remoteData = FileDataUtil.getFileList(targetType, tm, pageIndex, pageSize);
                // The event carries the remote page size, or -1 when the fetch returned null. This
                // lets listeners tell a failed fetch apart from an empty page.
                FileListGetEvent fileListGetEvent =
                        new FileListGetEvent(targetType, tm, pageIndex, pageSize, remoteData == null ? -1 : remoteData
                                .size());
                fileListGetEvent.fileList = mergeFileLists(localData, remoteData);
                HiApplication.getInstance().postEvent(fileListGetEvent);
            }
        });
    }

    /**
     * 异步删除单个文件。
     */
    public void deleteFileAsync(final long gid, final int chatType, final FileListItem fileListItem) {
        if (gid <= 0) {
            LogUtil.E("FilePresenter", "deleteFileAsync|gid=" + gid);
            return;
        }
        // fileListItem must not be null. It is dereferenced here without a check, before the async
        // task is scheduled.
        if (TextUtils.isEmpty(fileListItem.getFid())) {
            LogUtil.E("FilePresenter", "deleteFileAsync|fid=" + fileListItem.getFid());
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileDeleteEvent evt = new FileDeleteEvent();
                evt.fid = fileListItem.getFid();
                evt.code = FileDataUtil.deleteFile(gid, fileListItem, chatType);
                // Only a zero result from the server removes the local row, but the event is
                // posted whatever the code, so listeners must check code themselves.
                if (evt.code == 0) {
                    FileListDBUtil.getInstance().deleteFile(evt.fid);
                }
                HiApplication.getInstance().postEvent(evt);
            }
        });
    }

    /**
     * 异步分享文件。
     * @param context Context
     * @param fileListItem FileList item
     * @param targetType int, 会话类型
     * @param gid long,会话目标ID(为各类id或者gid)
     */
    public void shareFileAsync(final Context context, final FileListItem fileListItem, final int targetType,
            final long gid) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final FShareFile fShareFile = produceFShareFileWithTarget(fileListItem, targetType, gid);
                shareFile(context, fShareFile, targetType);
            }
        });

    }

    /**
     * 分享已下载的文件。
     * @param context Context
     * @param fileDataBean
     * @param targetType
     * @param gid
     */
    public void shareFileFromDbAsync(final Context context, final FileDataBean fileDataBean, final int targetType,
            final long gid) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final FShareFile fShareFile = produceFShareFileFromDb(fileDataBean, targetType, gid);
                sendFile(context, fShareFile, targetType);
            }
        });
    }

    /**
     * 分享文件。
     * @param context
     * @param fShareFile
     * @param targetType
     */
    void shareFile(Context context, FShareFile fShareFile, int targetType) {
        ChatMessage2 chatMessage = null;
        String[] keys = parseMessageId(fShareFile.msgId);
        // The same eight-field layout and group-type rule as parseFileMessage apply here. When the
        // id is missing or malformed, the download still goes ahead with a null chat message.
        if (keys != null && keys.length > 6) {
            if (targetType == 2
                    || targetType == 6) {
                chatMessage = FileDataUtil.createFileMessageByType(Long.valueOf(keys[1]).longValue(),
                        Long.valueOf(keys[2]).longValue(), Integer.valueOf(keys[3]).intValue(),
                        Long.valueOf(keys[4]).longValue(), keys[5], Long.valueOf(keys[6]).longValue(),
                        Integer.valueOf(keys[7]).intValue(), targetType);
            } else {
                chatMessage = FileDataUtil.createFileMessage(Long.valueOf(keys[1]).longValue(),
                        Long.valueOf(keys[2]).longValue(), Integer.valueOf(keys[3]).intValue(),
                        Long.valueOf(keys[4]).longValue(), keys[5], Boolean.valueOf(keys[6]).booleanValue(),
                        Integer.valueOf(keys[7]).intValue());
            }
        }

        FShareLogic.getInstance().downloadFileWithChat(context, fShareFile, chatMessage);
    }

    /**
     * 取消传输中的文件。
     * @param fileDataBean
     */
    void deleteTransferingFile(final FileDataBean fileDataBean, final int targetType, long gid) {
        // Cancellation is requested on the calling thread before the background delete starts, so
        // the transfer stops even if the database work is delayed.
        if (fileDataBean != null && !TextUtils.isEmpty(fileDataBean.getFid())) {
            final FShareFile fShareFile = produceFShareFileFromDb(fileDataBean, targetType, gid);
            final ChatMessage2 message = parseFileMessage(fShareFile, targetType);
            FShareLogic.getInstance().cancelFile(fShareFile, message);
            // The database row is removed and the chat record updated off the calling thread, in
            // that order.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileListDBUtil.getInstance().deleteFile(fileDataBean.getFid());
                    FShareLogic.getInstance().updateChatInformationWithFile(message, fShareFile);

                }
            });
            // 更新传输中文件列表.
            fetchTransferingFileList(gid);
        } else {
            LogUtil.E("FilePresenter", "deleteTranferingFileListFromDB|fid is empty");
        }
    }

    /**
     * 构造携带该文件的聊天消息（消息类型37）。
     * @param fileListItem FileListItem
     * @return ChatMessage2
     */
    public ChatMessage2 produceChatMessage(FileListItem fileListItem) {
        ChatMessage2 chatMessage = new ChatMessage2();
        // Message type 37 carries an FShareFile. The file may be null when fileListItem is null,
        // because produceFShareFile returns null in that case.
        chatMessage.setMsgType(37);
        chatMessage.setFShareFile(produceFShareFile(fileListItem));
        return chatMessage;
    }

    /**
     * 从数据库中的文件记录构造相应的fileShareFile对象。
     * @param fileDataBean
     * @param targetType
     * @param targetId
     * @return FShareFile FShareFile对象
     */
    public FShareFile produceFShareFileFromDb(FileDataBean fileDataBean, int targetType, long targetId) {
        if (fileDataBean == null) {
            LogUtil.E("FilePresenter", "produceFShareFileFromFileListItemFromDB|fileListItemFromDB=null");
            return null;
        }
        FShareFile fShareFile = new FShareFile();
        fShareFile.fileId = fileDataBean.getFid();
        fShareFile.fileName = fileDataBean.getName();
        fShareFile.filePath = fileDataBean.getPath();
        fShareFile.fileSize = fileDataBean.getSize();
        // The file type is derived from the extension of the stored path, not from the name, so an
        // empty path gives whatever type the helper assigns to an empty extension.
        fShareFile.fileType = FileTypeHelper.getFileType(FileUtil3.getFileExtension(fShareFile.filePath));
        fShareFile.targetType = targetType;
        fShareFile.targetId = targetId;
        fShareFile.uploaderUid = fileDataBean.getFromImid();
        fShareFile.msgId = fileDataBean.getMsgId();
        fShareFile.transactionId = fileDataBean.getTransactionId();
        FILE_LOAD_TYPE loadType;
        // Load type 1 means upload; every other value, including unknown ones, is treated as a
        // download.
        if (fileDataBean.getOpType() == 1) {
            loadType = FILE_LOAD_TYPE.UPLOAD;
        } else {
            loadType = FILE_LOAD_TYPE.DOWNLOAD;
        }
        fShareFile.loadType = loadType;
        fShareFile.progress = fileDataBean.getProgress();
        return fShareFile;
    }

    /**
     * 在线/离线转发文件的入口函数。
     * @param file FShareFile
     * @param targetType int, 会话类型
     * @param chatType int, 聊天类型
     * @param fromId Long, 源聊天对象（群）id或者gid
     * @param toId long, 目标对象（群员）id或者gid
     * @param forwardHandler FileForwardHandler
     * @param isOnline boolean
     */
    public void forwardFile(final FShareFile file, final int targetType, final int chatType, final long fromId,
            final long toId, final FileForwardHandler forwardHandler, boolean isOnline) {
        // The online path runs on the caller's thread, so handler callbacks arrive there
        // synchronously; the offline path runs them on a TaskExecutor thread instead.
        if (isOnline) {
            forwardFileAsync(file, targetType, chatType, fromId, toId, forwardHandler);
        } else {
            postForwardFile(file, targetType, chatType, fromId, toId, forwardHandler);

        }
    }

    /**
     * 转发文件。
     * @param sourceFile FShareFile
     * @param targetType int, 会话类型
     * @param chatType int, 聊天类型
     * @param fromId Long, 源聊天对象（群）id或者gid
     * @param toId long, 目标对象（群员）id或者gid
     * @param fileForwardHandler FileForwardHandler
     */
    void forwardFileAsync(FShareFile sourceFile, final int targetType, final int chatType, final long fromId,
            final long toId, final FileForwardHandler fileForwardHandler) {

        // The handler receives this round-tripped instance rather than the caller's, so changing
        // fileId on success never touches the argument. Deserialization may yield null, which is
        // reported through onForwardFailed(null); sourceFile itself must not be null, since serialize()
        // is called on it first.
        final FShareFile file = FShareFile.parseXml(sourceFile.toXml());
        // A missing handler is treated as a caller bug and thrown instead of logged, because there
        // would be no other way to report the outcome. The throw comes after the round-trip above,
        // so a null sourceFile fails first with its own exception.
        if (fileForwardHandler == null) {
            LogUtil.E("FilePresenter", "forwardFileAsync|fileForwardHandler=null");
            throw new NullPointerException("fileForwardHandler=null");
        }
        if (file == null) {
            LogUtil.E("FilePresenter", "forwardFileAsync|file=null");
            fileForwardHandler.onForwardFailed(null);
            return;
        }
        if (TextUtils.isEmpty(file.fileId) || TextUtils.isEmpty(file.fileName)
                || file.fileSize <= 0) {
            LogUtil.E("FilePresenter", "forwardFileAsync|bad file params|file:" + file.toString());
            fileForwardHandler.onForwardFailed(file);
            return;
        }
        ForwardResponse response = FileDataUtil.forwardFile(file.fileId, file.fileName, file.fileSize,
                targetType, chatType, fromId, toId);
        // An empty or null fid means the forward failed. On success the returned fid replaces the
        // old fileId, so the handler sees the id of the new copy.
        String fid = FileDataUtil.getForwardedFid(response);
        if (!TextUtils.isEmpty(fid)) {
            file.fileId = fid;
            fileForwardHandler.onForwardSucceeded(file);
        } else {
            fileForwardHandler.onForwardFailed(file);
            // The quota toast is shown after the handler has run. Every other failure code is
            // reported only through onForwardFailed.
            if (response != null && FSHARE_RESP_CODE.parse(response.eCode) == FSHARE_RESP_CODE.EXCEED_QUOTA) {
                // 空间不足.
                ToastUtil.showToast(R.string.fshare_result_upload_quota_error);
            }
        }
    }

    /**
     * 异步打开文件。
     * @param context Context
     * @param fileListItem FileListItem
     * @param targetType int, 会话类型
     * @param gid long,会话目标ID(为各类id或者gid)
     */
    public void openFile(final Context context, final FileListItem fileListItem, final int targetType,
            final long gid) {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (fileListItem == null) {
                    LogUtil.E("FilePresenter", "openFile|fileListItem=null");
                    return;
                }

                if (TextUtils.isEmpty(fileListItem.getFid())) {
                    LogUtil.E("FilePresenter", "openFile|fileListItem.fid=null|fileListItem:"
                            + fileListItem.toString());
                    return;
                }
                FileDataBean fileDataBean = FileDataUtil.getFileDbItemByFid(fileListItem.getFid());
                FShareLogic.getInstance().openFile(context, produceFShareFileFromDb(fileDataBean, targetType, gid),
                        null);
            }
        });

    }

    /**
     * @param fileItem the fileItem to set
     */
    public void setCurrentFileListItem(FileListItem fileItem) {
        currentFileListItem = fileItem;
    }

    /**
     * 异步打开或者下载文件。
     * @param context Context
     * @param fileListItem FileListItem
     * @param targetType int, 会话类型
     * @param gid long,会话目标ID(为各类id或者gid)
     */
    public void openOrDownloadFile(final Context context, final FileListItem fileListItem, final int targetType,
            final long gid) {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (fileListItem == null) {
                    LogUtil.E("FilePresenter", "openOrDownloadFile|fileListItem=null");
                    return;
                }

                if (TextUtils.isEmpty(fileListItem.getFid())) {
                    LogUtil.E("FilePresenter", "openOrDownloadFile|fileListItem.fid=null|fileListItem:"
                            + fileListItem.toString());
                    return;
                }
                FileDataBean fileDataBean = FileDataUtil.getFileDbItemByFid(fileListItem.getFid());
                // A downloaded file is opened directly. Otherwise the detail screen is started on
                // the UI thread, because startActivity is not called from the executor thread.
                if (isFileDownloaded(fileDataBean)) {
                    FShareLogic.getInstance().openFile(context, produceFShareFileFromDb(fileDataBean, targetType, gid),
                            null);
                } else {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(context, FileListItemDetailActivity.class);
                            intent.putExtra("target_type", targetType);
                            intent.putExtra("gid", gid);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        });

    }

    /**
     * 发送文件。
     * @param context
     * @param fShareFile
     * @param targetType
     */
    void sendFile(Context context, FShareFile fShareFile, int targetType) {
        final ChatMessage2 chatMessage;
        String[] keys = parseMessageId(fShareFile.msgId);
        // A malformed id resumes the file with a null chat message instead of aborting the resume.
        if (keys != null && keys.length > 6) {
            if (targetType == 2
                    || targetType == 6) {
                chatMessage = FileDataUtil.createFileMessageByType(Long.valueOf(keys[1]).longValue(),
                        Long.valueOf(keys[2]).longValue(), Integer.valueOf(keys[3]).intValue(),
                        Long.valueOf(keys[4]).longValue(), keys[5], Long.valueOf(keys[6]).longValue(),
                        Integer.valueOf(keys[7]).intValue(), targetType);
            } else {
                chatMessage = FileDataUtil.createFileMessage(Long.valueOf(keys[1]).longValue(),
                        Long.valueOf(keys[2]).longValue(), Integer.valueOf(keys[3]).intValue(),
                        Long.valueOf(keys[4]).longValue(), keys[5], Boolean.valueOf(keys[6]).booleanValue(),
                        Integer.valueOf(keys[7]).intValue());
            }
        } else {
            chatMessage = null;
        }

        FShareLogic.getInstance().resumeFile(context, fShareFile, chatMessage);
    }

    /**
     * 处理文件消息，即下载或者暂停。
     * @param fShareFile
     * @param targetType
     */
    void handleFileMessage(FShareFile fShareFile, int targetType) {
        final ChatMessage2 message = parseFileMessage(fShareFile, targetType);
        FShareLogic.getInstance().pauseFile(fShareFile, message);
    }

    /**
     * 异步处理文件列表项。
     * @param fileDataBean
     * @param targetType
     * @param gid
     */
    public void handleFileListItemAsync(final FileDataBean fileDataBean, final int targetType,
            final long gid) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final FShareFile fShareFile = produceFShareFileFromDb(fileDataBean, targetType, gid);
                handleFileMessage(fShareFile, targetType);
            }
        });
    }

    /**
     * 文件是否已经下载.
     * @param fileDataBean FileDataBean
     * @return true: downloaded
     */
    public boolean isFileDownloaded(FileDataBean fileDataBean) {

        // Status 3 is required, but the file must also still exist on disk with exactly the
        // recorded size. A file that was moved, deleted or truncated after download therefore
        // counts as not downloaded.
        if (fileDataBean == null || fileDataBean.getStatus() != 3) {
            return false;
        }
        boolean isDownloaded =
                !TextUtils.isEmpty(fileDataBean.getPath()) && new File(fileDataBean.getPath()).exists()
                        && new File(fileDataBean.getPath()).length() == fileDataBean.getSize();
        return isDownloaded;
    }

    /**
     * 查询传输中标志，即是否传输中.
     * @param gid long, 会话目标id或者gid
     */
    public void fetchTransferingSign(final long gid) {
        if (gid <= 0) {
            LogUtil.E("FilePresenter", "getTransferingSign|gid=" + gid);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<FileDataBean> fileList = FileListDBUtil.getInstance().getUnfinishedByGid(gid);
                FileTransferingEvent transferingEvent = new FileTransferingEvent(gid);
                transferingEvent.fileList = fileList;
                HiApplication.getInstance().postEvent(transferingEvent);
            }
        });
    }

    /**
     * 查询传输中文件列表.
     * @param gid long, 会话目标id或者gid
     */
    public void fetchTransferingFileList(final long gid) {
        if (gid <= 0) {
            LogUtil.E("FilePresenter", "getTransferingFileList|gid=" + gid);
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 查询传输中文件列表，更新传输中标志.
                List<FileDataBean> fileList = FileListDBUtil.getInstance().getUnfinishedByGid(gid);
                // Both events are built from the same query result, so the list and the
                // transferring flag cannot disagree.
                FileTransferingListGetEvent listGetEvent = new FileTransferingListGetEvent(gid, fileList);
                HiApplication.getInstance().postEvent(listGetEvent);
                FileTransferingEvent transferingEvent = new FileTransferingEvent(gid);
                transferingEvent.fileList = fileList;
                HiApplication.getInstance().postEvent(transferingEvent);
            }
        });
    }

    /**
     * 异步从数据库获取文件列表项。
     * @param fid String,文件id
     */
    public void fetchFileListItemFromDb(final String fid) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileDataBean fileListItemFromDB = FileDataUtil.getFileDbItemByFid(fid);
                FileGetFileListItemFromDBEvent fileGetFileListItemFromDBEvent =
                        new FileGetFileListItemFromDBEvent(fid, fileListItemFromDB);
                HiApplication.getInstance().postEvent(fileGetFileListItemFromDBEvent);
            }
        });
    }

    /**
     * 从db删除一个文件。
     * @param fid String
     */
    void deleteFileFromDb(String fid) {
        if (TextUtils.isEmpty(fid)) {
            LogUtil.E("FilePresenter", "deleteFileListFromDB|fid is empty");
            return;
        }
        // The delete event is posted only when a row was actually removed, so a missing fid
        // produces no event.
        if (FileListDBUtil.getInstance().deleteFile(fid)) {
            // 更新对应目录下文件
            FileDeleteEvent evt = new FileDeleteEvent();
            evt.fid = fid;
            evt.code = 0;

            HiApplication.getInstance().postEvent(evt);
        }
    }

    /**
     * 合并两份文件列表。
     * @param localData
     * @param remoteData
     * @return List<FileListItem> 合并后的文件列表
     */
    List<FileListItem> mergeFileLists(List<FileListItem> localData, List<FileListItem> remoteData) {
        // localData must not be null; the list is copied, so the caller's list is never modified.
        List<FileListItem> mergedList = new ArrayList<FileListItem>(localData);

        // With no remote data, the copy is returned unsorted in its local order.
        if (remoteData == null || remoteData.size() == 0) {
            return mergedList;
        }

        // Local items win whenever fids collide. A remote item is added only if its fid is not
        // already present locally, and duplicates within remoteData itself are not removed.
        Set<String> cachedIds = new HashSet<>();
        for (FileListItem localFileListItem : mergedList) {
            cachedIds.add(localFileListItem.getFid());
        }

        for (FileListItem remoteFileListItem : remoteData) {
            if (!cachedIds.contains(remoteFileListItem.getFid())) {
                mergedList.add(remoteFileListItem);
            }
        }

        // The merged list is sorted newest first by upload time. An explicit comparison is used
        // instead of subtraction so that long differences cannot overflow an int.
        Collections.sort(mergedList, new Comparator<FileListItem>() {

            @Override
            public int compare(FileListItem lhs, FileListItem rhs) {
                if (lhs.getUploadTime() < rhs.getUploadTime()) {
                    return 1;
                } else if (lhs.getUploadTime() > rhs.getUploadTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return mergedList;
    }
}
