/*
 * Bridges note attachments described in the note protocol and physical files on the device,
 * through a proxy file server under the Constant.XJ base URL. transferFile and getFileIdsByImg
 * make synchronous HTTP posts that return server file ids. downloadFile and uploadFile hand a
 * GroupAppFileEntity to DownloadManager or UploadManager and block the caller on a CountDownLatch
 * until a terminal callback fires. downloadFilesByFileId runs asynchronously, tracking each
 * started download in pendingFiles and downloadTasks (keyed by fileId) and reporting every state
 * change to a TransferListener. pauseDownload finds its target in downloadTasks, so it can only
 * reach downloads started that way and not yet ended.
 */
package com.baidu.hi.notes.logic;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.TransferState;
import com.baidu.hi.logic.DownloadManager;
import com.baidu.hi.logic.UploadManager;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 在协议的文件和物理文件之间建立一座桥梁
 */
public class FileProxyLogic {

    /**
     * Snapshot of one transfer passed to TransferListener; a fresh instance is built for every
     * report rather than one being reused per file.
     */
    public static class TransferStatus {
        /**
         * 操作类型：2下载
         */
        private int operation;
        /**
         * 本地路径
         */
        private String localPath;
        /**
         * 进度
         */
        private float progress;
        /**
         * 速度
         */
        private int speed;
        /**
         * 状态:2进行中;3成功;4失败;5已取消
         */
        private int status;
        /**
         * 返回码
         */
        private int code;
        /**
         * 返回信息
         */
        private String message;
        /**
         * 剩余时间
         */
        private long remainingTime;
        /**
         * 该任务唯一标识，下载时为云文件的fileId
         */
        private String fileId;

        public int getOperation() {
            return operation;
        }

        public int getSpeed() {
            return speed;
        }

        public long getRemainingTime() {
            return remainingTime;
        }

        public int getCode() {
            return code;
        }

        public String getFileId() {
            return fileId;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getMessage() {
            return message;
        }

        public float getProgress() {
            return progress;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Setters are package-private, so only code in this package fills a status; listeners
         * outside it can only read.
         */
        void setOperation(int operation) {
            this.operation = operation;
        }

        void setRemainingTime(long remainingTime) {
            this.remainingTime = remainingTime;
        }

        void setFileId(String fileId) {
            this.fileId = fileId;
        }

        void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        void setProgress(float progress) {
            this.progress = progress;
        }

        void setStatus(int status) {
            this.status = status;
        }

    }

    /**
     * Called once per report for a file: repeatedly with status 2 while downloading, then once
     * with 3, 4 or 5. A file already on disk or with a rejected path gets a single call before
     * downloadFilesByFileId returns.
     */
    public interface TransferListener {
        void onTransferStatus(TransferStatus transferStatus);
    }


    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile FileProxyLogic instance;

    /**
     * 待下载的文件
     * key:fileId
     */
    final Map<String, NotesFilesEntity> pendingFiles = new HashMap<>();
    /**
     * 下载任务
     * key:fileId
     */
    final Map<String, GroupAppFileEntity> downloadTasks = new HashMap<>();

    private FileProxyLogic() {
    }

    /**
     * Lazy singleton: the unsynchronized check skips locking once created, and the second check
     * inside the lock stops two racing callers from each creating an instance.
     */
    public static FileProxyLogic getInstance() {
        if (instance == null) {
            synchronized (FileProxyLogic.class) {
                if (instance == null) {
                    instance = new FileProxyLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 传送文件、图片
     */
    public String transferFile(Context context, int bizCode, JSONObject json) {
        LogUtil.d("FileProxyLogic", "FileProxyLogic::transferFile json:" + json);
        // Synchronous post of the request JSON to api/transfer with the business code in the query
        // string; the call blocks until the server answers.
        String response = HttpClientMgr.getInstance().postSyncResult(Constant.XJ + "api/transfer?biz_code=" + bizCode, json.toString(), null).getResponse();
        if (!TextUtils.isEmpty(response)) {
            LogUtil.d("FileProxyLogic", "transferFile:" + response);
            JSONObject responseJson = JSONObject.parseObject(response);
            // Only a body whose code is 200 yields the fid; any other code, or an empty response,
            // is logged and the method falls through to return null.
            if (responseJson.getInteger("code") == 200) {
                return responseJson.getString("fid");
            } else {
                LogUtil.e("FileProxyLogic", "transferFile:" + response);
            }
        } else {
            LogUtil.e("FileProxyLogic", "transferFile fail");
        }

        return null;
    }

    /**
     * 同步下载文件，下载结束前阻塞
     */
    void downloadFile(String filePath, int bizCode, String type, String fid, String bizData) {
        File file = new File(filePath);
        // An existing file at the target is deleted first so the download writes a fresh file; a
        // failed delete is only logged and the download still proceeds.
        if (file.exists()) {
            if (!file.delete()) {
                LogUtil.e("FileProxyLogic", "delete file failed");
            }
        }
        // Latch of one, released by whichever of onFinish, onFail or onCancel fires first, so the
        // method returns after exactly one terminal callback.
        final CountDownLatch mLatch = new CountDownLatch(1);
        GroupAppFileEntity fileEntity = new GroupAppFileEntity();
        fileEntity.setFileStaticPath(filePath);
        fileEntity.setTaskId(fid);
        // A null bizData is sent as the literal value data; the fid identifies the file on the
        // server.
        fileEntity.setUrl(Constant.XJ + "download?biz_code=" + bizCode + "&biz_data=" + (bizData == null ? "data" : bizData) + "&fid=" + fid);
        // The task name always ends in .jpg regardless of the file's real type.
        fileEntity.setName(fid + "." + "jpg");
        fileEntity.setProcess(0);
        fileEntity.setOffchunk(0);
        fileEntity.setOffset(0);
        fileEntity.setReferenceCount(0);
        fileEntity.setStatus(0);
        fileEntity.setUploadOrDownload(1);
        //根据url下载文件
        LogUtil.D("FileProxyLogic", "---开始在代理文件服务器下载文件---");
        // onProgress is left empty; only terminal callbacks matter here, because the caller just
        // waits for the file to land at filePath.
        DownloadManager.getInstance().download(fileEntity, new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(GroupAppFileEntity groupAppFileEntity) {
            }

            @Override
            public void onFinish(GroupAppFileEntity groupAppFileEntity) {
                LogUtil.D("FileProxyLogic", "--downloadFile--" + groupAppFileEntity.getStatus());
                mLatch.countDown();
            }

            @Override
            public void onFail(GroupAppFileEntity groupAppFileEntity) {
                LogUtil.e("FileProxyLogic", "--downloadFile--" + groupAppFileEntity.getStatus());
                mLatch.countDown();
            }

            @Override
            public void onCancel(GroupAppFileEntity groupAppFileEntity) {
                LogUtil.D("FileProxyLogic", "--downloadFile--" + groupAppFileEntity.getStatus());
                mLatch.countDown();
            }
        });

        // Blocks the calling thread until the download ends. An interrupt only prints the stack
        // trace and returns early, and callers cannot tell success from failure except by
        // inspecting the file.
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步上传文件，上传结束前阻塞
     */
    void uploadFile(String fid, NotesFilesEntity item) {
        // Same blocking pattern as downloadFile: one latch, released by onError, which this code
        // treats as the single terminal callback.
        final CountDownLatch mLatch = new CountDownLatch(1);
        GroupAppFileEntity entity = new GroupAppFileEntity();
        entity.setFileStaticPath(item.getLocalPath());
        entity.setTaskId(fid);
        // biz_code is fixed at 1 for uploads, and the fid from the server names the upload target.
        entity.setUrl(Constant.XJ + "upload?biz_code=1&fid=" + fid);
        entity.setName(item.getName());
        entity.setSize(item.getSize());
        entity.setProcess(0);
        entity.setOffchunk(0);
        entity.setOffset(0);
        entity.setReferenceCount(0);
        entity.setStatus(0);
        entity.setUploadOrDownload(0);
        //插入上传任务
        GroupAppFileDao.getInstance().replaceEntity(entity);
        UploadManager.getInstance().startUpload(entity, new TransferState() {
            @Override
            public void onResult(final GroupAppFileEntity transferStateEntity, int uploadingFileSize) {
                // Progress is scaled to an integer percent and the database is written only on
                // multiples of 5: a process of 0.35 gives 35 and writes, 0.37 gives 37 and skips.
                int progress = (int) (transferStateEntity.getProcess() * 100);
                if (progress % 5 == 0) {
                    LogUtil.d("FileProxyLogic", "进度达到5的倍数，更新时数据库");
                    GroupAppFileDao.getInstance().updateEntityByKey(transferStateEntity, transferStateEntity.getTaskId());
                }
            }

            @Override
            public void onError(GroupAppFileEntity transferStateEntity) {
                // Status 1 is logged as upload complete and its final state is saved; any other
                // status is only logged.
                if (transferStateEntity.getStatus() == 1) {
                    LogUtil.w("FileProxyLogic", "--uploadFile---上传完成" + fid);
                    GroupAppFileDao.getInstance().updateEntityByKey(transferStateEntity, transferStateEntity.getTaskId());
                } else {
                    LogUtil.e("FileProxyLogic", "--uploadFile---" + fid + ",status:" + transferStateEntity.getStatus());
                }
                // Counted down in both branches so the waiting uploadFile returns whatever the
                // outcome.
                mLatch.countDown();
            }
        });

        try {
            mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步下载文件
     *
     * @param files     需要下载的文件
     * @param dirPath   文件夹路径
     * @param bizCode   业务号
     * @param bizData   业务内容
     * @param listener  文件传输监听
     */
    public void downloadFilesByFileId(final String dirPath, List<? extends NotesFilesEntity> files, int bizCode, String bizData, final TransferListener listener) {
        // A null or empty list does nothing and never calls the listener.
        if ((files != null) && (!files.isEmpty())) {
            for (final NotesFilesEntity notesFile : files) {
                // A fileId already in pendingFiles is skipped, so asking twice for a running
                // download does not start it again or register a second listener.
                if (pendingFiles.containsKey(notesFile.getFileId())) {
                    LogUtil.D("FileProxyLogic", "File:" + notesFile.getFileId() + " 已经排队");
                } else {
                    // 判断本地文件是否存在
                    final String localPath = dirPath + notesFile.getFileId() + "." + FileUtil3.getFileSuffix(notesFile.getFileName());
                    // The local name is the fileId plus the suffix taken from the file name,
                    // placed directly in dirPath, so two files with the same id share one local
                    // path.
                    File file = new File(localPath);
                    // A path that resolves outside dirPath (for example a fileId containing ../)
                    // is rejected with failure status 4 and no download is queued.
                    if (!isInsideDir(dirPath, file)) {
                        LogUtil.e("FileProxyLogic", "invalid local path for file:" + notesFile.getFileId());
                        TransferStatus transferStatus = new TransferStatus();
                        transferStatus.setOperation(2);
                        transferStatus.setFileId(notesFile.getFileId());
                        transferStatus.setStatus(4);
                        listener.onTransferStatus(transferStatus);
                        continue;
                    }
                    // Downloads when the file is missing or its length differs from the expected
                    // size; a file of matching length counts as already downloaded.
                    if (!file.exists() || (file.exists() && file.length() != notesFile.getSize())) {
                        GroupAppFileEntity fileEntity = new GroupAppFileEntity();
                        fileEntity.setFileStaticPath(localPath);
                        fileEntity.setTaskId(notesFile.getFileId());
                        fileEntity.setUrl(Constant.XJ + "download?biz_code=" + bizCode + "&biz_data=" + bizData + "&fid=" + notesFile.getFileId());
                        fileEntity.setName(notesFile.getName());
                        fileEntity.setSize(notesFile.getSize());
                        fileEntity.setProcess(0);
                        fileEntity.setOffchunk(0);
                        fileEntity.setOffset(0);
                        fileEntity.setReferenceCount(0);
                        fileEntity.setStatus(0);
                        fileEntity.setUploadOrDownload(1);
                        //根据url下载文件
                        LogUtil.D("FileProxyLogic", "---开始在代理文件服务器下载文件---");

                        // Both maps are filled before download starts so a pause or repeat request
                        // can find the task; every terminal callback below removes both entries.
                        pendingFiles.put(notesFile.getFileId(), notesFile);
                        downloadTasks.put(notesFile.getFileId(), fileEntity);

                        // Each callback builds a new TransferStatus for this file: progress as
                        // status 2, finish as 3, failure as 4, cancel as 5.
                        DownloadManager.getInstance().download(fileEntity, new DownloadManager.DownloadListener() {
                            @Override
                            public void onProgress(GroupAppFileEntity groupAppFileEntity) {
                                TransferStatus transferStatus = new TransferStatus();
                                transferStatus.setOperation(2);
                                transferStatus.setFileId(notesFile.getFileId());
                                transferStatus.setStatus(2);
                                transferStatus.setProgress(groupAppFileEntity.getProcess());
                                // remainingTime is filled from the entity's offset value.
                                transferStatus.setRemainingTime(groupAppFileEntity.getOffset());
                                listener.onTransferStatus(transferStatus);
                            }

                            @Override
                            public void onFinish(GroupAppFileEntity groupAppFileEntity) {
                                LogUtil.D("FileProxyLogic", "downloadFileByFileId onFinish" + groupAppFileEntity.getStatus());
                                // The entity's localPath is set only on finish, so callers holding
                                // the same NotesFilesEntity see a path only for a completed file.
                                notesFile.setLocalPath(localPath);
                                TransferStatus transferStatus = new TransferStatus();
                                transferStatus.setOperation(2);
                                transferStatus.setLocalPath(groupAppFileEntity.getFileStaticPath());
                                transferStatus.setFileId(notesFile.getFileId());
                                transferStatus.setStatus(3);
                                // Entries are removed before the listener runs, so a listener that
                                // requests the same file again starts a new download instead of
                                // being skipped as queued.
                                pendingFiles.remove(notesFile.getFileId());
                                downloadTasks.remove(notesFile.getFileId());

                                listener.onTransferStatus(transferStatus);
                            }

                            @Override
                            public void onFail(GroupAppFileEntity groupAppFileEntity) {
                                TransferStatus transferStatus = new TransferStatus();
                                transferStatus.setOperation(2);
                                transferStatus.setFileId(notesFile.getFileId());
                                transferStatus.setStatus(4);
                                pendingFiles.remove(notesFile.getFileId());
                                downloadTasks.remove(notesFile.getFileId());
                                listener.onTransferStatus(transferStatus);
                            }

                            @Override
                            public void onCancel(GroupAppFileEntity groupAppFileEntity) {
                                TransferStatus transferStatus = new TransferStatus();
                                transferStatus.setOperation(2);
                                transferStatus.setFileId(notesFile.getFileId());
                                transferStatus.setStatus(5);
                                pendingFiles.remove(notesFile.getFileId());
                                downloadTasks.remove(notesFile.getFileId());
                                listener.onTransferStatus(transferStatus);
                            }
                        });
                    } else {
                        // File already present with the right size: reported as success at once,
                        // with no network call and no map entries.
                        TransferStatus transferStatus = new TransferStatus();
                        transferStatus.setOperation(2);
                        transferStatus.setLocalPath(localPath);
                        transferStatus.setFileId(notesFile.getFileId());
                        notesFile.setLocalPath(localPath);
                        transferStatus.setStatus(3);
                        listener.onTransferStatus(transferStatus);
                    }
                }
            }
        }
    }

    /**
     * Checks that file's canonical path lies under dirPath's canonical directory, resolving .. and
     * symbolic links on both sides before comparing.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        String dirName = dirPath == null ? "" : dirPath;
        try {
            File dir = new File(dirName).getAbsoluteFile();
            // A dirPath not ending in the separator is treated as naming a file, so its parent is
            // used as the directory: /a/b gives /a, while /a/b/ stays /a/b.
            if (!dirName.isEmpty() && !dirName.endsWith(File.separator)) {
                dir = dir.getParentFile();
            }
            if (dir == null) {
                return false;
            }
            String base = dir.getCanonicalPath();
            // Appending the separator stops a sibling with a shared prefix from passing: base
            // /data/notes/ rejects /data/notes2/x.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Any failure to resolve a canonical path counts as outside the directory.
            return false;
        }
    }

    /**
     * Requests server file ids for images, returning the ids in request order, or null when
     * nothing needs an id or any batch fails.
     */
    List<String> getFileIdsByImg(List<NotesFilesEntity> files) {
        // Marks every entry without a fileId as an IMAGE and copies fileName into name; only
        // whether such entries exist decides if the server is called.
        if (!files.isEmpty()) {
            List<NotesFilesEntity> needGetFid = new ArrayList<>();
            for (NotesFilesEntity file : files) {
                if (TextUtils.isEmpty(file.getFileId())) {
                    file.setName(file.getFileName());
                    file.setType("IMAGE");
                    needGetFid.add(file);
                }
            }

            if (!needGetFid.isEmpty()) {
                //1、切割files，每组不超过5个图片
                List<String> fids = new ArrayList<>();
                // Ceiling of size over 5: 12 files give 2 + 1 = 3 batches, 10 files give exactly
                // 2.
                int size = (files.size() / 5) + ((files.size() % 5) == 0 ? 0 : 1);
                for (int i = 0; i < size; i++) {
                    JSONObject json = new JSONObject();
                    // Sends the whole files list, not only the entries without an id, in slices of
                    // five. With 12 files the slices are [0,5), [5,10) and [10,12): the last end
                    // is 10 + 12 % 5 = 12, and when size is a multiple of 5 the last slice takes a
                    // full 5.
                    json.put("files", JSON.toJSON(files.subList(i * 5, (i == (size - 1)) ? (i * 5 + (files.size() % 5 == 0 ? 5 : files.size() % 5)) : (i * 5 + 5))));
                    JSONObject responseJson = JSONObject.parseObject(HttpClientMgr.getInstance().postSyncResult(Constant.XJ + "api/upload/get?biz_code=1", json.toString(), null).getResponse());
                    // Each batch's fids are appended in order, so with all batches succeeding the
                    // list lines up with files by index.
                    if (responseJson != null && responseJson.getInteger("code") == 200) {
                        fids.addAll(JSONArray.parseArray(responseJson.getString("fids"), String.class));
                    } else {
                        // One failed batch discards the ids already gathered and stops, so a
                        // partial list is never returned.
                        fids.clear();
                        LogUtil.E("FileProxyLogic", "Note::getFileIdsByImgSync：" + json.toJSONString() + ",response:" + responseJson);
                        break;
                    }
                }
                return fids.isEmpty() ? null : fids;
            }
        }

        return null;
    }

    /**
     * Stops a download started by downloadFilesByFileId; an unknown or finished fileId does
     * nothing.
     */
    public void pauseDownload(String fileId) {
    final GroupAppFileEntity groupAppFileEntity = downloadTasks.get(fileId);
        if (groupAppFileEntity != null) {
            // The status is set to 3 on the shared entity before the HTTP request for its URL is
            // cancelled.
            groupAppFileEntity.setStatus(3);
            HttpClientMgr.getInstance().cancel(groupAppFileEntity.getUrl());
        }
    }
}
