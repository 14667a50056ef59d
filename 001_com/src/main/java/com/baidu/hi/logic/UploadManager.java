/*
 * Uploads a local file to a task's URL in 5 MiB chunks sent one after another, and keeps the tasks
 * in a map keyed by task id. startUpload starts the network-change service, stores the task with
 * status 2 and calls uploadChunks, which computes the chunk count and starts at the task's saved
 * offchunk. uploadChunk runs each chunk on TaskExecutor through HttpClientMgr.upload. The single
 * ChunkCallback built in uploadChunks tracks progress and, on a 200 result, asks for the next
 * chunk. finishTask and markFailed set status 3 or 4, cancel the URL, post an AppFileDoneEvent and
 * persist the task; resumeUpload restarts a stored task that is not at status 2.
 */
package com.baidu.hi.logic;

import android.content.Intent;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.group.otto.AppFileDoneEvent;
import com.baidu.hi.http.DownloadListener3;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.TransferState;
import com.baidu.hi.services.NetworkChangeService;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 文件上传管理者.
 */

public class UploadManager {
    /**
     * 分片大小.
     */
    private final long CHUNK_SIZE = 5 * 1024 * 1024;
    /**
     * 本次上传的任务列表.
     */
    final HashMap<String, GroupAppFileEntity> tasks = new HashMap<>();
    /**
     * 唯一实例.
     */
    private static volatile UploadManager instance = null;
    /**
     * 最后一个任务的ID.
     */
    private String lastTaskId;

    /**
     * The constructor is public, so instances other than the shared one can be made, each with its
     * own task map.
     */
    public UploadManager() {
    }

    /**
     * 同步方法获取单例.
     *
     * @return 返回唯一实例.
     */
    public static synchronized UploadManager getInstance() {
        // Because getInstance is synchronized on the class, at most one shared instance is
        // created.
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 上传逻辑.
     *
     * @param task 上传任务.
     */
    private void uploadChunks(final GroupAppFileEntity task) {
        // A missing source file returns without any callback, leaving the status that startUpload
        // set.
        final File file = new File(task.getFileStaticPath());
        if (!file.exists()) {
            return;
        }
        // 上传的起始分片
        final int offchunk = task.getOffchunk();
        RandomAccessFile raf = null;
        try {
            // raf is used only to check that the file opens for reading; if opening fails it stays
            // null and no chunk is sent.
            raf = new RandomAccessFile(file, "r");
        } catch (Exception e) {
            LogUtil.d("HttpFileUploadLogic", e.getMessage());
            e.printStackTrace();
        }
        final long fileSize = file.length();
        // Rounds up: a 12 MiB file gives 2 full chunks plus 1, so 3; exactly 10 MiB gives 2; an
        // empty file gives 0, so nothing is sent.
        final int totalChunks = (int) (fileSize / CHUNK_SIZE) + ((fileSize % CHUNK_SIZE) > 0 ? 1 : 0);
        LogUtil.d("HttpFileUploadLogic", task.getName() + "分片大小: " + totalChunks);
        // 出错时，会跳过已传成功的分片
        if (raf != null && offchunk < totalChunks) {
            // An offchunk at or past totalChunks sends nothing.
            LogUtil.d("HttpFileUploadLogic", task.getName() + "上传分片: " + offchunk);
            // 从上一次上传的分片开始上传
            uploadChunk(task.getTaskId(), offchunk, task.getFileStaticPath(), new ChunkCallback() {

                // These fields persist across chunks because the same callback object is passed on
                // to each next uploadChunk call.
                int lastPercent = 0;
                final Calendar calendar = Calendar.getInstance();
                // startSecond is the seconds field of the clock (0 to 59) when the callback was
                // made, and it never changes.
                final int startSecond = calendar.get(Calendar.SECOND);
                long lastLength;
                int speed; // length per sec
                int currentSecond;

                /**
                 * 1.上传进度.
                 * 2.上传速率.
                 * 3.过程中切换显示.
                 *
                 * @param currentChunkLength 当前已经上传的长度.
                 * @param chunk              当前分片.
                 */
                @Override
                public void onProgress(long currentChunkLength, int chunk) {
                    long currentLength = currentChunkLength;
                    // The current value is already the offset in the whole file, so 2 MiB into
                    // chunk 1 of a 10 MiB file gives 7 MiB and 70 percent.
                    int percent = (int) (currentLength * 100.0 / file.length());
                    // The task is updated and reported only when the percent has risen by at least
                    // 1 since the last update.
                    if (percent - lastPercent >= 1) {
                        task.setProcess(percent / 100.0f);
                        task.setStatus(2);
                        task.setOffchunk(chunk);
                        task.setOffset(currentLength);
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        currentSecond = calendar.get(Calendar.SECOND);
                        // Speed is bytes since the last update divided by seconds elapsed from
                        // startSecond: started at second 10, now 14, 8 MB more gives 2 MB per
                        // second. If the seconds field has wrapped, the difference is not positive
                        // and the old speed stays, except for 59 to 0.
                        if ((currentSecond - startSecond) > 0) {
                            speed = (int) ((currentLength - lastLength) / (currentSecond - startSecond));
                        }
                        if (currentSecond == 0 && startSecond == 59) {
                            speed = (int) (currentLength - lastLength);
                        }
                        task.getTaskState().onResult(task, speed);
                        currentSecond = startSecond;
                        lastLength = currentLength;
                        lastPercent = percent;
                    }
                    // The task is put back into the map on every callback, even when nothing was
                    // reported.
                    tasks.put(task.getTaskId(), task);
                }

                /**
                 *  上传回调.
                 * @param status  http 错误码.
                 * @param chunk   当前上传的分片.
                 */
                @Override
                public void onChunkResult(int status, int chunk) {
                    switch (status) {
                        case 200:
                            LogUtil.d("HttpFileUploadLogic", task.getName() + "onfinish: " + chunk);
                            // With 3 chunks, a 200 for chunk 0 or 1 sends the next chunk, and a
                            // 200 for chunk 2 ends the upload.
                            if ((chunk + 1) < totalChunks) {
                                // 上传后一片
                                uploadChunk(task.getTaskId(), chunk + 1, task.getFileStaticPath(), this);
                                tasks.put(task.getTaskId(), task);
                            } else {
                                task.setProcess(1.0f);
                                // The last chunk's 200 sets process 1.0 and status 1, reports the
                                // task through its TransferState and removes it from the map.
                                task.setStatus(1);
                                task.getTaskState().onError(task);
                                tasks.remove(task.getTaskId());
                            }
                            break;
                        // uploadChunk reports 700 when the task's status is 3, which finishTask
                        // sets; the task is reported with status 3 and removed.
                        case 700:
                            task.setStatus(3);
                            task.getTaskState().onError(task);
                            tasks.remove(task.getTaskId());
                            break;
                        default:
                            // 其他失误都要告诉上一层
                            task.setStatus(4);
                            task.getTaskState().onError(task);
                            tasks.remove(task.getTaskId());
                            break;
                    }
                }
            });
        }
    }

    /**
     * 获取上传头信息.
     *
     * @return 返回头信息
     */
    HttpHeader[] getUploadHeaders() {
        HttpHeader[] headers = {
                new HttpHeader("Content-Type", "application/octet-stream; charset=utf-8"),
        };
        return headers;
    }

    /**
     * 获取最后一个任务的ID.
     *
     * @return 最后一个ID.
     */
    public String getLastTaskId() {
        // Null until startUpload runs; it then holds the id of the task most recently started or
        // resumed.
        return lastTaskId;
    }

    /**
     * 开始一个新的上传.
     *
     * @param task  上传任务
     * @param state 上传状态.
     */
    public void startUpload(GroupAppFileEntity task, TransferState state) {
        try {
            // The service is started for every upload without counting; an IllegalStateException
            // from startService is logged and the upload goes on.
            HiApplication.context.startService(new Intent(HiApplication.context, NetworkChangeService.class));
        } catch (IllegalStateException e) {
            LogUtil.e("HttpFileUploadLogic", "", e);
        }
        lastTaskId = task.getTaskId();
        task.setStatus(2);
        task.setTaskState(state);
        // The task must be in the map before uploadChunks, because uploadChunk looks it up by this
        // id.
        tasks.put(task.getTaskId(), task);
        uploadChunks(task);
    }

    /**
     * 实际分片上传.
     *
     * @param key      任务key.
     * @param chunk    当前的分片.
     * @param path     文件的本地路径.
     * @param callback 当前分片上传的回调.
     */
    void uploadChunk(final String key, final int chunk, final String path, final ChunkCallback callback) {
        // The task is read from the map, so key must have been stored by startUpload.
        final GroupAppFileEntity task = tasks.get(key);
        LogUtil.d("HttpFileUploadLogic", "file hash maps: " + task.toString());
        // A task set to status 3 by finishTask stops the chain here, before the next request, and
        // is reported as 700.
        if (task.getStatus() == 3) {
            callback.onChunkResult(700, chunk);
            return;
        }
        // The request runs on TaskExecutor, so uploadChunk returns at once and results come back
        // through the callback.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                // Remaining bytes capped at CHUNK_SIZE: chunk 2 of a 12 MiB file is 12 - 10 = 2
                // MiB. CHUNK_SIZE is a long, so the offset is computed in long arithmetic.
                long length = file.length() - (chunk * CHUNK_SIZE);
                if (length > CHUNK_SIZE) {
                    length = CHUNK_SIZE;
                }
                HttpClientMgr.getInstance().upload(task.getUrl(), path, chunk * CHUNK_SIZE, length,
                        "application/octet-stream; charset=utf-8", getUploadHeaders(), new DownloadListener3() {
                            @Override
                            public void setProxy(Proxy proxy) {

                            }

                            @Override
                            public boolean accept(Response response) {
                                return true;
                            }

                            @Override
                            public void onRedirect(String redirectUrl) {

                            }

                            @Override
                            public void onSuccess(int statusCode, HttpHeader[] headers, String msg) {
                                LogUtil.d("HttpFileUploadLogic", "onSuccess");
                                LogUtil.d("HttpFileUploadLogic", task.getName() + "response code: " + statusCode);
                                LogUtil.d("HttpFileUploadLogic", task.getName() + "第" + chunk + "个上传完成:");
                                // The HTTP status is passed on unchanged; only 200 moves to the
                                // next chunk.
                                callback.onChunkResult(statusCode, chunk);
                            }

                            @Override
                            public void onFailure(int statusCode, HttpHeader[] headers, String msg) {
                                // -2 is the cancel made by finishTask or markFailed, which report
                                // the end themselves; any other failure ends the task as failed.
                                if (statusCode != -2) {
                                    callback.onChunkResult(statusCode, chunk);
                                }
                            }

                            @Override
                            public void onProgress(long current, long transferSpeed) {
                                LogUtil.d("HttpFileUploadLogic", "onProgress " + current + " " + transferSpeed);
                                // Progress is forwarded only while the status is 2, so after
                                // finishTask or markFailed no more progress is reported.
                                if (task.getStatus() == 2) {
                                    // Converts the offset within this chunk into an offset in the
                                    // whole file.
                                    callback.onProgress(chunk * CHUNK_SIZE + current, chunk);
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
            }
        });
    }

    /**
     * 恢复上传.
     *
     * @param taskId 透传参数.
     * @param state  状态回调.
     */
    public void resumeUpload(String taskId, TransferState state) {
        // Only tasks still in the map can be resumed; tasks removed after completion or a chunk
        // error are ignored, while tasks ended by finishTask or markFailed stay in the map.
        final GroupAppFileEntity task = tasks.get(taskId);
        if (task != null) {
            task.setTaskState(state);
            // A task already at status 2 only gets the new state; any other task is set to 2,
            // persisted and restarted from its saved offchunk.
            if (task.getStatus() != 2) {
                task.setStatus(2);
                GroupAppFileDao.getInstance().updateEntityByKey(task, taskId);
                startUpload(task, state);
            }
        }
    }

    /**
     * 结束当前任务.
     *
     * @param taskId 任务id.
     */
    public void finishTask(String taskId) {
        GroupAppFileEntity task = tasks.get(taskId);
        if (task != null) {
            // Status 3 is set before the cancel, so the running chunk stops forwarding progress
            // and the next uploadChunk call reports 700.
            task.setStatus(3);
            // 通知结束,上传结束.
            HttpClientMgr.getInstance().cancel(task.getUrl());
            // 通知视图结束.
            AppFileDoneEvent event = new AppFileDoneEvent();
            event.fileTaskID = task.getTaskId();
            event.code = task.getStatus();
            HiApplication.getInstance().postEvent(event);
            GroupAppFileDao.getInstance().updateEntityByKey(task, taskId);
        }
    }

    /**
     * 标记上传失败.
     *
     * @param taskId 任务id.
     */
    public void markFailed(String taskId) {
        LogUtil.d("HttpFileUploadLogic", "setFailedTask");
        GroupAppFileEntity task = tasks.get(taskId);
        if (task != null) {
            LogUtil.d("HttpFileUploadLogic", "setFailedTask:" + task.toString());
            // Status 4 is set before the cancel, so progress callbacks stop forwarding for this
            // task.
            task.setStatus(4);
            // 通知结束,上传结束.
            HttpClientMgr.getInstance().cancel(task.getUrl());
            // 通知JS
            Map<String, Object> map2JS = new HashMap<>();
            map2JS.put("taskID", task.getTaskId());
            map2JS.put("fileID", task.getFileStaticPath());
            // The JS function name is the constant prefix joined to the task's file path, and the
            // result reports code 401.
            map2JS.put("code", 401);
            map2JS.put("error", "网络异常");
            CallJsFunctionEvent.callFunction("UPLOAD_FILE_COMPLETION_CALLBACK" + task.getFilePath(),
                    map2JS);
            // 通知视图结束.
            AppFileDoneEvent event = new AppFileDoneEvent();
            event.fileTaskID = task.getTaskId();
            event.code = task.getStatus();
            HiApplication.getInstance().postEvent(event);
            // The task is persisted only after the JS call and the view event are sent.
            GroupAppFileDao.getInstance().updateEntityByKey(task, taskId);
        }
    }

    /**
     * 上传中回调.
     */
    interface ChunkCallback {

        /**
         * 进度回调.
         *
         * @param current 上传的进度.
         * @param chunk   当前分片.
         */
        void onProgress(long current, int chunk);

        /**
         * 文件chunk上传结果回调.
         *
         * @param status http 状态码.
         * @param chunk  当前分片.
         */
        void onChunkResult(int status, int chunk);
    }
}
