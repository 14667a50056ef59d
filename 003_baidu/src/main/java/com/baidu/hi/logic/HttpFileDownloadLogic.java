/*
 * Keeps an in-memory registry of HTTP file downloads, keyed as appId + "#" + fid and rebuilt from
 * the file database by reloadFilesFromDb, and moves each entry through numeric status values that
 * it reports to page callbacks and UI events. startDownload and resumeDownload mark an entry,
 * startDownloadWithNetworkCheck uses the network type to decide whether to schedule, ask or
 * restore the status, and downloadFileWithRetry keeps one scheduled HttpFileDownloadTask future
 * per key. The pause, cancel, delete and failure paths cancel the HTTP request or remove entries
 * and temp files, then notify listeners. A separate task-based path keeps GroupFileTask objects in
 * taskMap and the static waitingQueue, starts them through delayed executor jobs and reports
 * completion to page functions named from a fixed prefix plus the task's callbackId. Most entry
 * points do nothing until appId is set.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.HttpDownloadActivity;
import com.baidu.hi.activities.LocalFileActivity;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.file.view.FileOpenExcess;
import com.baidu.hi.group.bean.GroupFileTask;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.group.otto.AppFileDoneEvent;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.services.NetworkChangeService;
import com.baidu.hi.utils.FileOpenUtils;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Manages HTTP file downloads.
 */
public class HttpFileDownloadLogic {

    /** reasons a download or upload ends with, handed to the page as its code */
    public static final int NETWORK_UNCONNECTED = 401;
    public static final int DOWN_LOAD_ERROR = 402;
    public static final int DOWN_LOAD_FILE_DANGEROUS = 403;
    public static final int DOWN_LOAD_TASK_NOT_EXIST = 405;
    public static final int FILD_DOWNLOAD_ERROR_FILE_DOWNLOAD_ERROR = 406;
    public static final int FILD_DOWNLOAD_ERROR_FILE_IS_DOWNLOADING = 202;
    public static final int FILE_EXIST = 204;
    public static final int FILD_DOWNLOAD_ERROR_FILE_IS_SCANNING = 205;

    /**
     * tasks waiting to be downloaded
     */
    static List<GroupFileTask> waitingQueue;
    /**
     * all tasks by task id
     */
    final HashMap<String, GroupFileTask> taskMap  = new HashMap<>();
    /**
     * single instance
     */
    private static volatile HttpFileDownloadLogic instance;
    /**
     * download files by key
     */
    private final HashMap<String, HttpDownloadFile> downloadFiles = new HashMap<>();
    /**
     * scheduled download futures by file key
     */
    private final HashMap<String, Future> downloadFutures = new HashMap<>();
    /**
     * current file key
     */
    String currentFileKey;

    /**
     * get single instance
     *
     * @return HttpFileDownloadLogic instance
     */
    public static synchronized HttpFileDownloadLogic getInstance() {
        // waitingQueue is static but is only created here, together with the instance, so it stays
        // null until getInstance has been called once.
        if (instance == null) {
            synchronized (HttpFileDownloadLogic.class) {
                if (instance == null) {
                    instance = new HttpFileDownloadLogic();
                    waitingQueue = new ArrayList<>();
                }
            }
        }
        return instance;
    }
    /**
     * current app id
     */
    String appId;
    private String userId;
    /**
     * current task Id
     */
    private String currentTaskId;

    int activeDownloads;
    /**
     * reload Files From Database
     */
    public void reloadFilesFromDb() {
        // reset list
        downloadFiles.clear();
        // The LIKE pattern selects only rows whose fid contains a '#', which is the appId + "#" +
        // fid form this class writes as the primary key.
        List<FileDataBean> files = FileListDBUtil.getInstance().findList("fid like ? ",
                new String[]{"%#%"}, null);
        if (files != null) {
            for (FileDataBean item : files) {
                // Rows without an fid are skipped because the fid becomes both the map key and the
                // source of the file id.
                if (item == null || item.getFid() == null) {
                    continue;
                }
                HttpDownloadFile httpDownloadFile = new HttpDownloadFile();
                httpDownloadFile.setStatus(item.getStatus());
                // The file id is the text after the first '#': a stored fid of "app1#f9" has '#'
                // at index 4, so setFid receives "f9" and the entry is stored under "app1#f9".
                int start = item.getFid().indexOf("#");
                if (start < item.getFid().length()) {
                    httpDownloadFile.setFid(item.getFid().substring(start + 1));
                }
                // url
                httpDownloadFile.setDownload_url(item.getDownload_url());
                httpDownloadFile.setFileType(FileTypeHelper.getFileType(item.getSuffix()));
                httpDownloadFile.setPrimaryKey(item.getFid());
                httpDownloadFile.setExtension(item.getSuffix());
                httpDownloadFile.setFileLocalPath(item.getPath());
                httpDownloadFile.setFile_size(item.getSize());
                httpDownloadFile.setFinishTime(item.getTime());
                httpDownloadFile.setName(item.getName());
                httpDownloadFile.setThumbnail_url(item.getThumbnail_url());
                // The map key is the full stored fid, so it always equals the primary key set just
                // above, which lookups such as getFileByKey rely on.
                downloadFiles.put(item.getFid(), httpDownloadFile);
            }
        }
        LogUtil.d("HttpFileDownloadLogic", "初始化map,map长度:" + downloadFiles.keySet().size());
    }

    public List<HttpDownloadFile> getLocalFiles() {
        List<HttpDownloadFile> httpDownloadFiles = new ArrayList<>();
        // With no appId there is no key prefix to filter by, so an empty list is returned instead
        // of every app's files.
        if (appId == null) {
            return httpDownloadFiles;
        }
        for (String key : downloadFiles.keySet()) {
            // Only entries whose key begins with the current appId are listed; the key format is
            // appId + "#" + fid.
            if (!key.startsWith(appId)) {
                continue;
            }
            HttpDownloadFile httpDownloadFile = downloadFiles.get(key);
            // Only status 3 entries are candidates, the same status canOpenFile requires before a
            // file may be opened.
            if (httpDownloadFile != null && httpDownloadFile.getStatus() == 3 && httpDownloadFile.getFileLocalPath() != null) {
                File file = new File(httpDownloadFile.getFileLocalPath());
                // A listed file must exist and match its recorded size exactly; if 2048 bytes were
                // recorded but 1000 are on disk, the file is deleted, the entry drops to status 0
                // in memory only, and it is left out of the result.
                if (file.exists() && file.length() == httpDownloadFile.getFile_size()) {
                    httpDownloadFiles.add(downloadFiles.get(key));
                } else {
                    // 删除本地错误文件
                    file.delete();
                    httpDownloadFile.setStatus(0);
                }
            }
        }
        // Order comes from FileOrderComparator, applied after the existence check so only verified
        // files are sorted.
        Collections.sort(httpDownloadFiles, new FileOrderComparator());

        LogUtil.d("HttpFileDownloadLogic", "获取本地文件,size:" + httpDownloadFiles.size());

        return httpDownloadFiles;
    }

    public void pauseAllDownloads() {
        // Entries in status 1 or status 9 (the status downloadFileWithRetry sets before
        // scheduling) are paused through pauseDownload, which looks each key up again and notifies
        // its callbacks.
        for (String key : downloadFiles.keySet()) {
            HttpDownloadFile userFile = downloadFiles.get(key);
            if (userFile.getStatus() == 1 ||
                    userFile.getStatus() == 9) {
                pauseDownload(key);
            }
        }
    }

    /**
     * get file status json
     *
     * @return file status Json
     */
    public String getFileStatusJson() {
        // Returns null rather than an empty JSON array when no appId is set.
        if (appId == null) {
            return null;
        }
        List<Map> fileList = new ArrayList<>();
        for (String key : downloadFiles.keySet()) {
            if (!key.startsWith(appId)) {
                continue;
            }
            Map oneTypeFile = new HashMap<>();
            HttpDownloadFile userFile = downloadFiles.get(key);
            if (userFile != null){
                oneTypeFile.put("fid", userFile.getFid());
                // A status 3 entry whose file is missing or has the wrong length is deleted and
                // reset to 0 before being reported, so the page never sees a stale finished state.
                if (userFile.getStatus() == 3 && userFile.getFileLocalPath() != null) {
                    File file = new File(userFile.getFileLocalPath());
                    if (!file.exists() || file.length() != userFile.getFile_size()) {
                        // 删除本地错误文件
                        file.delete();
                        userFile.setStatus(0);
                    }
                }
                // The internal status is translated before reporting: a verified status 3 goes out
                // as 5, and a status 0 reset goes out as 0.
                oneTypeFile.put("status", mapStatusCode(userFile.getStatus()));
                if (userFile.getStatus() == 1) {
                    // Progress is only included for status 1; other statuses produce a map with
                    // just fid and status.
                    oneTypeFile.put("progress", userFile.getPercent());
                }
                fileList.add(oneTypeFile);
            }
        }

        LogUtil.d("HttpFileDownloadLogic", "文件状态数量:" + fileList.size());
        // fastjson serialises the list of maps as a JSON array of objects such as
        // {"fid":"f9","status":5}.
        return JSONObject.toJSON(fileList).toString();
    }

    /**
     * get download task id
     *
     * @return currentTaskId
     */
    public String getCurrentTaskId() {
        return currentTaskId;
    }

    /**
     * get currentFileKey
     *
     * @return currentFileKey
     */
    public String getCurrentFileKey() {
        return currentFileKey;
    }

    /**
     * get appId
     *
     * @return appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * get userId
     *
     * @return userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * set currentFileKey
     *
     * @param currentFileKey current file key
     */
    public void setCurrentFileKey(String currentFileKey) {
        this.currentFileKey = currentFileKey;
    }

    /**
     * set appId
     *
     * @param appId app id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * set userId
     *
     * @param userId user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * get file status json
     *
     * @param fileIDs fileIDList
     * @return file status Json
     */
    public String getFilesStatus(JSONArray fileIDs) {
        // Both an appId and an id array are needed to build the appId + "#" + fid lookup keys.
        if (appId == null || fileIDs == null) {
            return null;
        }
        List<Map> fileList = new ArrayList<>();
        for (Object fid : fileIDs) {
            Map oneTypeFile = new HashMap<>();
            oneTypeFile.put("fid", fid);
            HttpDownloadFile userFile = downloadFiles.get(appId + "#" + fid);
            // Ids with no registry entry are still reported, with status 0, so the output has one
            // element per requested id.
            if (userFile == null) {
                oneTypeFile.put("status", 0);
            } else {
                // The same size check as getFileStatusJson: a broken finished file is deleted and
                // its entry reset to 0 before its status is mapped.
                if (userFile.getStatus() == 3 && userFile.getFileLocalPath() != null) {
                    File file = new File(userFile.getFileLocalPath());
                    if (!file.exists() || file.length() != userFile.getFile_size()) {
                        // 删除本地错误文件
                        file.delete();
                        userFile.setStatus(0);
                    }
                }
                oneTypeFile.put("status", mapStatusCode(userFile.getStatus()));
                if (userFile.getStatus() == 1) {
                    oneTypeFile.put("progress", userFile.getPercent());
                }
            }
            fileList.add(oneTypeFile);
        }
        return JSONObject.toJSON(fileList).toString();
    }


    /**
     * map download status to the status code reported to JS
     *
     * @param code download status
     * @return reported status code
     */
    private int mapStatusCode(int code) {
        // Translates internal status to the page's codes: 1 and 2 stay the same, 3 becomes 5, 4
        // becomes 3, 5 becomes 4, 6 stays 6.
        switch (code) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 5;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 6;
        }
        // Every other value, including 0 and the in-progress values 7, 8 and 9 set by this class,
        // is reported as 0.
        return 0;
    }

    /**
     * select and start to download some files from task queue
     */
    void startQueuedDownloads(int num, final DownloadCallback callback) {
        // The loop always runs num times; once the queue runs out, the remaining iterations only
        // log.
        LogUtil.d("HttpFileDownloadLogic", "进入下载:" + waitingQueue.size());
        for (int i = 0; i < num; i++) {
            if (!waitingQueue.isEmpty()) {
                // Tasks are taken from the head of the queue, so they start in the order they were
                // queued.
                final GroupFileTask task = waitingQueue.get(0);
                // remove start download task from queue
                waitingQueue.remove(task);
                // currentTaskId ends up holding the id of the last task started in this call.
                currentTaskId = task.getTaskId();
                // set task status
                task.setStatus(2);
                // The task must be in taskMap before startDelayedDownload, which looks it up by id
                // rather than taking the task object.
                taskMap.put(currentTaskId, task);
                startDelayedDownload(task.getTaskId(), callback, false);
            } else {
                LogUtil.d("HttpFileDownloadLogic", "当前下载值超过队列大小");
            }
        }
    }

    /**
     * set file status and update UI
     *
     * @param file
     * @param status
     */
    void setFileStatus(HttpDownloadFile file, int status) {
        // For a non-null file the status is always stored. A UI event is posted only for the file
        // currently shown (currentFileKey).
        if (file == null) {
            return;
        }
        file.setStatus(status);
        // update UI
        if (file.getPrimaryKey() != null && file.getPrimaryKey().equals(currentFileKey)) {
            HiApplication.getInstance().postEvent(new FileStatusUpdateEvent(file.getPrimaryKey(), status, 0, null));
        }
    }

    /**
     * remove the callback
     *
     * @param file
     * @param callback
     */
    public void removeCallback(HttpDownloadFile file, ProgressCallback callback) {
        // A null file means the callback is detached from every registered file, not just one.
        if (file == null) {
            // remove from all files
            for (String key : downloadFiles.keySet()) {
                HttpDownloadFile userFile = downloadFiles.get(key);
                List list = userFile.getCallbacks();
                if (list != null) {
                    list.remove(callback);
                }
            }
        } else {
            List list = file.getCallbacks();
            if (list != null) {
                list.remove(callback);
            }
        }
    }

    void notifyStatusChanged(HttpDownloadFile file, int[] status) {
        // Nothing is stored or reported without an appId, matching the other appId-gated entry
        // points.
        if (!isReady(file)) {
            return;
        }
        // The first status is stored even when there are no callbacks or the array has more than
        // one element.
        file.setStatus(status[0]);
        if (file.getCallbacks() != null && file.getCallbacks().size() != 0) {
            // normal callback
            Map oneTypeFile = new HashMap<>();
            oneTypeFile.put("fid", file.getFid());
            // only single-status updates are reported
            if (status.length == 1){
                oneTypeFile.put("status", mapStatusCode(status[0]));
                if (status[0] == 1) {
                    oneTypeFile.put("progress", file.getPercent());
                }
                // Every registered callback receives the same JSON string, for example
                // {"fid":"f9","status":2} after a pause.
                for (ProgressCallback callback : (List<ProgressCallback>) (List) file.getCallbacks()) {
                    callback.callback(JSONObject.toJSONString(oneTypeFile));
                }
            }
        }
    }

    /** delay download task */
    private void startDelayedDownload(String taskId, DownloadCallback callback, boolean resume) {
        // NetworkChangeService is started each time a delayed download is queued.
        HiApplication.context.startService(new Intent(HiApplication.context, NetworkChangeService.class));
        // The task is read from taskMap, so callers must have stored it under taskId first, as
        // startQueuedDownloads does.
        GroupFileTask task = taskMap.get(taskId);
        // The download itself runs in DelayedDownloadTask, scheduled on TaskExecutor with a delay
        // argument of 1000.
        TaskExecutor.getInstance().schedule(new DelayedDownloadTask(task, resume, callback), 1000);
    }

    /**
     * The JS function name is a fixed prefix plus the task's callbackId. resume chooses the
     * resume-completion prefix over the download-completion prefix.
     */
    void notifyTaskCompletion(GroupFileTask task, int err, String msg, boolean resume) {
        Map<String, Object> data = new HashMap<>();
        data.put("taskID", task.getTaskId());
        // The "fileID" entry carries the task's file path, not a file id.
        data.put("fileID", task.getFilePath());
        data.put("code", err);
        data.put("error", msg);
        if (resume) {
            CallJsFunctionEvent.callFunction("RESUME_FILE_COMPLETION_CALLBACK" + task.getCallbackId(), data);
        } else {
            CallJsFunctionEvent.callFunction("DOWNLODE_FILE_COMPLETE_CALLBACK" + task.getCallbackId(), data);
        }
    }

    /**
     * Copies the fields needed to rebuild the entry in reloadFilesFromDb into a FileDataBean keyed
     * by the primary key; status and finish time are not copied here.
     */
    private void updateDatabase(HttpDownloadFile httpDownloadFile) {
        LogUtil.d("HttpFileDownloadLogic", "更新数据库:" + httpDownloadFile.getPrimaryKey() + ",名字:" + httpDownloadFile.getName());
        final FileDataBean item = new FileDataBean();
        item.setDownload_url(httpDownloadFile.getDownload_url());
        item.setFid(httpDownloadFile.getPrimaryKey());
        item.setName(httpDownloadFile.getName());
        item.setPath(httpDownloadFile.getFileLocalPath());
        item.setSize(httpDownloadFile.getFile_size());
        item.setSuffix(httpDownloadFile.getExtension());
        item.setThumbnail_url(httpDownloadFile.getThumbnail_url());
        // The save runs on TaskExecutor, so it may finish after this method and the caller have
        // returned.
        TaskExecutor.getInstance().execute(new SaveFileTask(item));
    }

    /**
     * check file validity
     *
     * @param file
     * @return
     */
    private boolean isReady(HttpDownloadFile file) {
        // Every file operation gated by this check also needs appId, because keys and local paths
        // are built from it.
        if (file == null || appId == null) {
            return false;
        }
        return true;
    }

    /**
     * CANCEL download task, close connection
     *
     * @param taskID
     */
    public void cancelFileDownloadByUrl(String taskID) {
        LogUtil.d("HttpFileDownloadLogic", "取消文件下载");
        // Unknown task ids are ignored silently.
        GroupFileTask task = taskMap.get(taskID);
        if (task != null) {//清理下载任务项
            // Task status 3 belongs to GroupFileTask and is separate from the HttpDownloadFile
            // status values.
            task.setStatus(3);
            // The HTTP request is cancelled by the task URL, then any partly written file at the
            // task's file path is removed.
            HttpClientMgr.getInstance().cancel(task.getUrl());
            LogUtil.d("HttpFileDownloadLogic", "文件地址: " + task.getFilePath());
            File file = new File(task.getFilePath());
            if (file.exists()) {
                LogUtil.d("HttpFileDownloadLogic", "删除文件");
                file.delete();
            }
            AppFileDoneEvent appFileDoneEvent = new AppFileDoneEvent();
            appFileDoneEvent.fileTaskID = task.getTaskId();
            // The done event carries the task status just set, so its code is 3.
            appFileDoneEvent.code = task.getStatus();
            HiApplication.getInstance().postEvent(appFileDoneEvent);
            // The cancelled task stays in taskMap; only its stored record is updated.
            GroupAppFileDao.getInstance().updateEntityByKey(task, task.getTaskId());
        }
    }


    /**
     * unregister progress callback
     *
     * @param callback the callback to remove
     * @param fileIDs  list of files to unregister from
     */
    public void unregisterCallbacks(ProgressCallback callback, JSONArray fileIDs) {
        if (appId == null || fileIDs == null) {
            return ;
        }

        for (Object fid : fileIDs) {
            // Ids with no registry entry are skipped, and unregistering never creates entries.
            HttpDownloadFile userFile = downloadFiles.get(appId + "#" + fid);
            if (userFile != null ){
                removeCallback(userFile, callback);
            }
        }
        return ;
    }

    /**
     * register progress callback
     *
     * @param callback     send message after progress changed
     * @param fileIDs      list of files need registering
     * @param progressStep report progress every @progressStep percent
     */
    public void registerCallbacks(ProgressCallback callback, JSONArray fileIDs, int progressStep) {
        // Returns before the loop when appId or callback is null.
        if (appId == null || callback == null) {
            return ;
        }

        for (Object fid : fileIDs) {
            HttpDownloadFile userFile = downloadFiles.get(appId + "#" + fid);
            // An unknown id gets a placeholder entry with callbacks and no local path, the shape
            // startDownload checks for when it takes over an existing entry's callbacks.
            if (userFile == null) {
                // add downloadFile item
                userFile = new HttpDownloadFile();
                userFile.setFid(fid+"");
                userFile.setPrimaryKey(appId+"#"+fid);
                downloadFiles.put(userFile.getPrimaryKey(), userFile);
            }
            List list = userFile.getCallbacks();
            if (list == null) {
                list = new ArrayList<>();
            }
            userFile.setProgressStep(progressStep);
            // check exists
            list.remove(callback);
            list.add(callback);
            userFile.setCallbacks(list);
            // callback once
            notifyStatusChanged(userFile, new int[]{userFile.getStatus()});
        }
        return ;
    }

    /**
     * 重置失败的下载任务
     *
     * @param taskID 任务ID
     */
    public void setFailedDownloadByUrl(String taskID) {

        // Unknown task ids are ignored.
        GroupFileTask task = taskMap.get(taskID);
        if (task != null) {
            LogUtil.d("HttpFileDownloadLogic", "setFailedDownloadByUrl:" + task.toString());
            // Task status 4 is what the done event below carries as its code.
            task.setStatus(4);
            Map<String, Object> data = new HashMap<>();
            data.put("taskID", task.getTaskId());
            data.put("fileID", task.getFilePath());
            // 401 is the same value as NETWORK_UNCONNECTED, sent through the download-completion
            // prefix rather than the resume prefix.
            data.put("code", 401);
            data.put("error", "网络异常");
            CallJsFunctionEvent.callFunction("DOWNLODE_FILE_COMPLETE_CALLBACK" + task.getCallbackId(), data);
            AppFileDoneEvent appFileDoneEvent = new AppFileDoneEvent();
            appFileDoneEvent.fileTaskID = task.getTaskId();
            appFileDoneEvent.code = task.getStatus();
            HiApplication.getInstance().postEvent(appFileDoneEvent);
            // 存入数据库
            GroupAppFileDao.getInstance().updateEntityByKey(task, taskID);
        }
    }


    /**
     * 以url的方式来下载文件
     *
     * @param appID
     * @param groupId
     * @param fileType
     * @param fileName
     * @param fileSize
     * @param md5
     */
    public void downloadFileByUrl(String appID, String groupId, int fileType,
                                  String fileName, int fileSize, String md5) {
        LogUtil.d("HttpFileDownloadLogic", "downloadFileByUrl: " + appID + " : " + groupId
            + " : " + fileType + " : " + fileName + " : " + fileSize);

        // Without a network, the page is told at once with code 401 through a fresh GroupFileTask,
        // and nothing is queued.
        if (!NetworkUtil.isNetworkConnected(HiApplication.context)) {
            GroupFileTask task = new GroupFileTask();
            notifyTaskCompletion(task, 401, "当前没有网络连接", false);
            return;
        }

        // The real work runs asynchronously in DownloadByUrlTask with all six arguments.
        DownloadByUrlTask downloadByUrlTask = new DownloadByUrlTask(md5, groupId, fileType, fileName, appID, fileSize);
        TaskExecutor.getInstance().execute(downloadByUrlTask);

    }


    /**
     * open the file if already downloaded, otherwise show the download page
     *
     * @param httpDownloadFile
     */
    public boolean openOrDownloadFile(Context context, HttpDownloadFile httpDownloadFile) {

        if (httpDownloadFile != null) {
            // The primary key is rebuilt from the current appId, overwriting any key the caller
            // set, so the later lookups use this app's namespace.
            httpDownloadFile.setPrimaryKey(appId + "#" + httpDownloadFile.getFid());
            httpDownloadFile.setFileType(FileTypeHelper.getFileType(httpDownloadFile.getExtension()));
            // A file that fails canOpenFile (not status 3, missing, or wrong size) opens the
            // download page with the file passed as the "http_file" extra.
            if (!canOpenFile(httpDownloadFile.getPrimaryKey())) {
                Intent intent = new Intent();
                intent.setClass(context, HttpDownloadActivity.class);
                intent.putExtra("http_file", httpDownloadFile);
                context.startActivity(intent);
            } else {
                openDownloadedFile(context, httpDownloadFile.getPrimaryKey());
            }
            // True whenever a file was given, whichever of the two branches ran.
            return true;
        }
        return false;
    }

    public boolean openLocalFileList(Context context) {
        // The local file list is only shown once an appId is set.
        if (appId == null) {
            return false;
        }
        Intent intent = new Intent(context, LocalFileActivity.class);
        context.startActivity(intent);
        return true;
    }

    /**
     * start to download file
     *
     * @param file
     */
    public void startDownload(HttpDownloadFile file) {
        if (isReady(file)) {
            // Statuses 7, 8 and 9 are the in-progress values set by startDownload, resumeDownload
            // and downloadFileWithRetry, so a repeated call for a file already on its way returns
            // here; otherwise the argument is marked 7.
            if (file.getStatus() == 7 ||
                    file.getStatus() == 8 ||
                    file.getStatus() == 9) {
                return;
            }
            // set status
            file.setStatus(7);
            LogUtil.e("HttpFileDownloadLogic", "开始下载:" + file.getPrimaryKey() + ",名字:" + file.getName());
            // Three cases: no entry yet, a placeholder from registerCallbacks (callbacks present,
            // status 0, no local path), or an existing entry that is kept.
            HttpDownloadFile previousUserFile = downloadFiles.get(file.getPrimaryKey());
            // A new entry gets its local path from appId and fid, is registered, and is saved
            // asynchronously.
            if (previousUserFile == null) {
                // construct file task
                file.setFileLocalPath(FileOpenUtils.getDownloadPath(appId, file.getFid()));
                downloadFiles.put(file.getPrimaryKey(), file);
                // save to database
                updateDatabase(file);
            } else if (previousUserFile.getCallbacks() != null && previousUserFile.getStatus() == 0 && previousUserFile.getFileLocalPath() == null) {
                // construct file task
                file.setFileLocalPath(FileOpenUtils.getDownloadPath(appId, file.getFid()));
                // reuse
                file.setProgressStep(previousUserFile.getProgressStep());
                // The placeholder's callbacks and progress step move to the new object, so pages
                // registered before the download started keep getting updates.
                file.setCallbacks(previousUserFile.getCallbacks());
                downloadFiles.put(file.getPrimaryKey(), file);
                // save to database
                updateDatabase(file);
            } else {
                // file task already exist
                file = previousUserFile;
            }
            // resumeDownload fetches by key whichever entry is now stored, so in the keep-existing
            // case the stored entry's own status decides whether it proceeds.
            resumeDownload(file.getPrimaryKey());
        }
    }

    /**
     * delete file
     *
     * @param fileKey
     */
    public boolean deleteFile(List<HttpDownloadFile> listener, String fileKey) {
        // Deleting needs an existing entry and an appId; otherwise nothing happens and false is
        // returned.
        HttpDownloadFile file = downloadFiles.get(fileKey);
        if (isReady(file)) {
            LogUtil.d("HttpFileDownloadLogic", "删除文件:" + fileKey + ",名字:" + file.getName());
            // Callbacks are told status 6 before the entry is removed, since afterwards the key no
            // longer resolves.
            notifyStatusChanged(file, new int[] {6});
            // The database delete runs in DeleteTask on TaskExecutor, while the map and the local
            // file are cleared here at once.
            TaskExecutor.getInstance().execute(new DeleteTask(fileKey));
            downloadFiles.remove(fileKey);
            if (file.getFileLocalPath() != null) {
                File toDelete = new File(file.getFileLocalPath());
                toDelete.delete();
            }
            if (listener != null) {
                // The caller's list, when given, loses the same object, keeping an on-screen list
                // in step with the registry.
                listener.remove(file);
            }
            return true;
        }
        return false;
    }

    /**
     * cancel download
     *
     * @param fileKey
     */
    public void cancelDownload(String fileKey) {
        // Unknown keys or an unset appId make this a no-op.
        HttpDownloadFile file = downloadFiles.get(fileKey);
        if (isReady(file)) {
            LogUtil.d("HttpFileDownloadLogic", "取消下载任务:" + fileKey + ",名字:" + file.getName());
            // CancelTask runs on the executor; the in-memory entry and temp file are removed here
            // without waiting for it.
            TaskExecutor.getInstance().execute(new CancelTask(fileKey));
            file.setStatus(4);
            downloadFiles.remove(fileKey);
            if (file.getFileLocalPath() != null) {
                File tempFile = new File(file.getFileLocalPath());
                tempFile.delete();
            }
            if (file.getCallbacks() != null) {
                // notifyStatusChanged writes status 4 again and reports it to the page as 3.
                notifyStatusChanged(file, new int[] {4});
            }
            // The UI event goes only to the file currently shown, matching setFileStatus.
            if (fileKey != null && fileKey.equals(currentFileKey)) {
                HiApplication.getInstance().postEvent(new FileStatusUpdateEvent(file.getPrimaryKey(), 4, 0, null));
            }
        }
    }

    /**
     * restore file status from the local temp file
     *
     * @param fileKey
     */
    void restoreFileStatus(final String fileKey) {
        // Chooses between 2 and 4 from the temp file on disk, for use when a resumed download is
        // not scheduled.
        final HttpDownloadFile file = downloadFiles.get(fileKey);
        if (file == null) {
            return;
        }
        String fileLocalPath = file.getFileLocalPath();
        if (fileLocalPath != null) {
            File tempFile = new File(fileLocalPath);
            // A non-empty temp file means partial data exists, so the entry goes to status 2; a
            // missing path, a missing file or a zero-length file gives status 4.
            if (tempFile.exists() && tempFile.length() != 0) {
                setFileStatus(file, 2);
            } else {
                setFileStatus(file, 4);
            }
        } else {
            setFileStatus(file, 4);
        }
    }

    /**
     * pause download
     *
     * @param fileKey
     */
    public void pauseDownload(String fileKey) {
        // Unknown keys or an unset appId make this a no-op.
        final HttpDownloadFile file = downloadFiles.get(fileKey);
        if (!isReady(file)) {
            return;// return if null pointer
        }
        LogUtil.d("HttpFileDownloadLogic", "暂停任务:" + fileKey + ",名字:" + file.getName());
        // Status 2 is stored and reported before the HTTP request is cancelled by the file's
        // download URL.
        notifyStatusChanged(file, new int[] {2});
        // stop download thread
        HttpClientMgr.getInstance().cancel(file.getDownload_url());
        // Only the file currently shown gets a UI event, and PauseTask then updates the database
        // asynchronously.
        if (fileKey != null && fileKey.equals(currentFileKey)) {
            HiApplication.getInstance().postEvent(new FileStatusUpdateEvent(file.getPrimaryKey(), 2, 0, null));
        }
        // update database
        TaskExecutor.getInstance().execute(new PauseTask(fileKey));
    }

    /**
     * whether file can open
     *
     * @param fileKey
     * @return
     */
    public boolean canOpenFile(String fileKey) {
        // Opening requires status 3, a local path, an existing file and a length equal to the
        // recorded size; the size check catches partly written files.
        HttpDownloadFile file = downloadFiles.get(fileKey);
        if (isReady(file) && file.getStatus() == 3 && file.getFileLocalPath() != null) {
            // make sure success
            File tempFile = new File(file.getFileLocalPath());
            LogUtil.d("HttpFileDownloadLogic", "能够打开文件:" + fileKey + ",名字:" + file.getName());
            if (!tempFile.exists() || tempFile.length() != file.getFile_size()) {
                return false;
            }
            return true;
        }
        LogUtil.d("HttpFileDownloadLogic", "不能打开文件:" + fileKey);
        return false;
    }

    /**
     * resume download
     *
     * @param fileKey
     */
    public void resumeDownload(String fileKey) {
        // Unknown keys or an unset appId make this a no-op.
        final HttpDownloadFile file = downloadFiles.get(fileKey);
        if (!isReady(file)) {
            return;// return if null pointer
        }
        // Status 8 or 9 means a resume or a scheduled download is already in progress, so
        // returning here avoids scheduling the same key twice.
        if (file.getStatus() == 8 ||
                file.getStatus() == 9) {
            return;
        }
        LogUtil.d("HttpFileDownloadLogic", "继续下载任务:" + fileKey);
        // Status 8 is set before the network check. If no download gets scheduled and no dialog
        // is shown, the status is restored from the local file.
        file.setStatus(8);
        startDownloadWithNetworkCheck(fileKey);
    }

    /**
     * download file after checking the network state
     *
     * @param fileKey
     */
    private void startDownloadWithNetworkCheck(String fileKey) {
        // The current top activity is given to DialogManager before any dialog may be shown.
        DialogManager.getInstance().setActivity(BaseActivity.getTopActivity());
        // The no-network alert is shown only on the download page, with NetworkRetryListener
        // holding the key; when offline on any other page, control falls through to the
        // network-type test below.
        if (!NetworkUtil.isNetworkConnected(HiApplication.context) && BaseActivity.getTopActivity() instanceof HttpDownloadActivity) {
            DialogManager.getInstance().showAlertDialog(R.string.network_tile,
                    R.string.not_network_content, R.string.network_know_btn,
                    new NetworkRetryListener(fileKey), false);
        } else {
            // Downloads start directly on WIFI or when HolyCardLogic reports enabled. On other
            // networks, confirmation is asked only from the download page; elsewhere nothing is
            // scheduled and the status is restored.
            if ("WIFI".equals(NetworkUtil.getNetType(HiApplication.context)) || HolyCardLogic.getInstance().isFree()) {
                downloadFileWithRetry(fileKey);
            } else if (BaseActivity.getTopActivity() instanceof HttpDownloadActivity) {
                DialogManager.getInstance().showConfirmDialog(R.string.network_tile,
                        R.string.not_wifi_down_content, R.string.network_cancel_btn, R.string.network_down_btn,
                        new WifiConfirmListener(fileKey), false);
            } else {
                // Without this, the entry would stay at status 8 and later resume calls for it
                // would always return early.
                restoreFileStatus(fileKey);
            }
        }

    }

    /**
     * Returns null for unknown keys; unlike the other lookups, it does not check appId.
     */
    public HttpDownloadFile getFileByKey(String fileKey) {
        return downloadFiles.get(fileKey);
    }

    /**
     * request retry download
     *
     * @param fileKey
     */
    void downloadFileWithRetry(String fileKey) {
        // A missing entry or unset appId is sent to onDownloadFailed, which does nothing for a
        // null file.
        final HttpDownloadFile file = downloadFiles.get(fileKey);
        if (!isReady(file)) {
            LogUtil.e("HttpFileDownloadLogic", "下载失败-->" + fileKey + "   file:" + (file == null ? "" : file.getDownload_url()) + ",appid:" + (appId == null ? "" : appId));
            onDownloadFailed(file);
            return;// return if null pointer
        }
        // Status 9 goes through setFileStatus, so only the file currently shown gets a UI event;
        // page callbacks are not notified.
        setFileStatus(file, 9);
        // cancel the previously scheduled download of this file before scheduling a new one
        Future previousFuture = downloadFutures.get(fileKey);
        if (previousFuture != null) {
            // One scheduled download future is kept per file key.
            previousFuture.cancel(true);
        }
        // The task gets this logic object, the entry and its key, and is scheduled with a delay
        // argument of 1000.
        HttpFileDownloadTask retryDownloadTask = new HttpFileDownloadTask(this, file, fileKey);
        // The new future replaces the cancelled one, so a later retry or reschedule can cancel it
        // in turn.
        downloadFutures.put(fileKey, TaskExecutor.getInstance().schedule(retryDownloadTask, 1000));
    }

    /**
     * on file download failed
     *
     * @param file
     */
    void onDownloadFailed(HttpDownloadFile file) {
        // Null files are ignored; downloadFileWithRetry relies on this when the lookup fails.
        if (file != null) {
            LogUtil.e("HttpFileDownloadLogic", "下载失败:" + file.getPrimaryKey() + ",名字:" + file.getName());
            // DownloadFailedTask runs on the executor while the entry and its temp file are
            // removed here at once.
            TaskExecutor.getInstance().execute(new DownloadFailedTask(file));
            downloadFiles.remove(file.getPrimaryKey());
            if (file.getFileLocalPath() != null) {
                File tempFile = new File(file.getFileLocalPath());
                tempFile.delete();
            }
            // call back to JavaScript
            notifyStatusChanged(file, new int[] {5});
            // notifyStatusChanged has already reported status 5 to the page as 4; the UI event is
            // posted only for the file currently shown.
            if (file.getPrimaryKey() != null && file.getPrimaryKey().equals(currentFileKey)) {
                // update UI
                HiApplication.getInstance().postEvent(new FileStatusUpdateEvent(file.getPrimaryKey(), 5, 0, null));
            }
        }
    }

    /**
     * construct request headers
     *
     * @param url  file to download
     * @param size assigned size
     * @return
     */
    HttpHeader[] buildRangeHeaders(String url, long size) {
        // Builds a single Range header that requests the resource from a byte offset to its end.
        List<HttpHeader> list = new ArrayList<>();
        // With size 1024 the value is "bytes=1024-", asking the server for everything from byte
        // 1024 onward, so a partial download can continue where its data stops.
        HttpHeader range = new HttpHeader("Range", "bytes=" + size + "-");
        list.add(range);
        return list.toArray(new HttpHeader[list.size()]);
    }

    /** continue to download */
    public void resumeDownloadByUrl(String taskID, boolean showToast, String downrange) {
        // Unknown task ids are ignored.
        final GroupFileTask task = taskMap.get(taskID);

        if (task != null) {
            // A non-empty range string is stored on the task before any scheduling.
            if (downrange.length() > 0) {
                task.setDownRange(downrange);
                GroupFileTask currentTask = taskMap.get(taskID);
            }
            // Status 2 is what startQueuedDownloads and this method set when scheduling, so a task
            // already in status 2 is not scheduled again.
            if (task.getStatus() != 2) {
                task.setStatus(2);
                // save to database
                GroupAppFileDao.getInstance().updateEntityByKey(task, task.getTaskId());
                // showToast is passed as resume, which picks the resume-completion JS
                // callback.
                startDelayedDownload(taskID, new ResumeDownloadCallback(), showToast);
            }
        }
    }

    /**
     * start download task
     *
     * @param task     download task
     * @param callback start callback
     */
    public void setStartDownloadByUrl(final GroupFileTask task, final DownloadStartCallback callback) {
        // The start is deferred to StartDownloadTask, scheduled with a delay argument of 100, so
        // the callback runs later on the executor.
        LogUtil.d("HttpFileDownloadLogic", "setStartDownloadByUrl start" + ":" + task.getTaskId());
        TaskExecutor.getInstance().schedule(new StartDownloadTask(task, callback), 100);
    }

    /**
     * open Download file
     *
     * @param fileKey The fileKey
     */
    public boolean openDownloadedFile(Context context, String fileKey) {
        // Needs a registry entry and an appId; it does not re-check status or size, which
        // canOpenFile does.
        HttpDownloadFile file = downloadFiles.get(fileKey);
        if (isReady(file)) {
            LogUtil.d("HttpFileDownloadLogic", "打开文件:" + fileKey + ",名字:" + file.getName());
            // Lower-casing with Locale.US keeps the type check independent of the device locale,
            // where some languages case-map letters differently.
            String extension = file.getExtension().toLowerCase(Locale.US);
            // Supported types open through FileOpenUtils; others go to the FileOpenExcess page
            // with an FShareFile carrying path, name and formatted size.
            if (FileOpenUtils.isSupportedType(extension)) {
                FileOpenUtils.openFile(context, file.getFileLocalPath(), file.getName(), extension, null, null);
            } else {
                FShareFile fShareFile = new FShareFile();
                fShareFile.filePath = file.getFileLocalPath();
                fShareFile.fileName = file.getName();
                fShareFile.fileReadableLength = FileUtil.formatSizeOneDecimal(file.getFile_size());
                Intent intent = new Intent(context, FileOpenExcess.class);
                intent.putExtra("fshare", fShareFile);
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * open Download file
     *
     * @param filePath The file path
     */
    public boolean openFileAtPath(Context context, String filePath) {
        // Works from a path alone, with no registry entry or appId needed; returns false when the
        // file does not exist.
        File file = new File(filePath);
        if (file.exists()) {
            // The extension comes from the file name on disk instead of a stored field.
            String extension = FileUtil.getFileExtension(file.getName());
            if (FileOpenUtils.isSupportedType(extension)) {
                FileOpenUtils.openFile(context, file.getAbsolutePath(), file.getName(), extension, null, null);
            } else {
                FShareFile fShareFile = new FShareFile();
                fShareFile.filePath = file.getAbsolutePath();
                fShareFile.fileName = file.getName();
                // The displayed size is the actual file length on disk, not a recorded size.
                fShareFile.fileReadableLength = FileUtil.formatSizeOneDecimal(file.length());
                Intent intent = new Intent(context, FileOpenExcess.class);
                intent.putExtra("fshare", fShareFile);
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }
}
