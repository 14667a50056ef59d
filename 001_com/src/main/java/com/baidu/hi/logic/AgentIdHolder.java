/*
 * Singleton that queues group-app file downloads and runs each step on TaskExecutor, handing this
 * instance to the AgentIdHolder$n task objects. downloadFileByUrl gives a new task to
 * AgentIdHolder$10. startDownloads moves queued tasks into runningTasks with status 2 and runs
 * each through AgentIdHolder$12 together with the callback for when it ends. cancelDownload and
 * resumeDownload find tasks in runningTasks by id, notifyResult reports to the page, and the
 * remaining methods act on local download rows and dialogs.
 */
package com.baidu.hi.logic;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web app file downloader whose pieces are AgentIdHolder$1 ... $13. Its ids (app agent id,
 * corporate id) and its callers are HttpFileDownloadLogic's, the fuller class under this job; this
 * one runs the pieces: a queue of group-app file tasks reported to the page's JS callbacks (named
 * by the group id the task keeps as its file path), and the rows of the local download list.
 */
public class AgentIdHolder {

    /**
     * ended a download: the queue hands on to the next task
     */
    interface HttpDownloadCallback {
        void onDownloadEnd(Object object);
    }

    /**
     * a download reported to the caller instead of to the page
     */
    public interface DownloadListener {
        void onUpdate(GroupAppFileEntity task);

        void onSuccess(GroupAppFileEntity task);

        void onCancel(GroupAppFileEntity task);

        void onFailure(GroupAppFileEntity task);
    }

    /**
     * tasks waiting to be downloaded
     */
    static List<GroupAppFileEntity> downloadQueue = Collections.synchronizedList(new ArrayList<GroupAppFileEntity>());

    /**
     * started tasks by task id
     */
    final Map<String, GroupAppFileEntity> runningTasks = new ConcurrentHashMap<>();

    private static volatile AgentIdHolder instance;

    public static AgentIdHolder getInstance() {
        if (instance == null) {
            synchronized (AgentIdHolder.class) {
                if (instance == null) {
                    instance = new AgentIdHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Queues one file of the group's app by url and starts the queue.
     */
    public void downloadFileByUrl(String groupId, String name, int fileSize, String md5, String url, int fileType) {
        // Runs on TaskExecutor, so this returns before the task is queued.
        TaskExecutor.getInstance().execute(new AgentIdHolder$10(this, groupId, name, fileSize, md5, url, fileType));
    }

    /**
     * Starts up to num queued tasks.
     */
    void startDownloads(int num, HttpDownloadCallback callback) {
        // Example: num 3 with two queued tasks starts both and then returns at the empty check;
        // num 0 or less starts none.
        for (int i = 0; i < num; i++) {
            GroupAppFileEntity task;
            // isEmpty and remove(0) run under one lock, so two threads cannot both take the last
            // task.
            synchronized (downloadQueue) {
                if (downloadQueue.isEmpty()) {
                    return;
                }
                task = downloadQueue.remove(0);
            }
            // The status is set and the task registered before it goes to the executor, so
            // cancelDownload can find it even before the download begins.
            task.setStatus(2);
            runningTasks.put(task.getTaskId(), task);
            TaskExecutor.getInstance().execute(new AgentIdHolder$12(this, task, false, callback));
        }
    }

    /**
     * Resumes a stored task from the bytes on disk; it reports to the resume callbacks and starts
     * no queued task when it ends.
     */
    public void resumeDownload(String taskId) {
        // Checks the running map first and falls back to the stored row; an id found in neither
        // does nothing.
        GroupAppFileEntity task = runningTasks.get(taskId);
        if (task == null) {
            task = (GroupAppFileEntity) GroupAppFileDao.getInstance().get(taskId);
        }
        if (task == null) {
            return;
        }
        task.setStatus(2);
        runningTasks.put(taskId, task);
        // The same AgentIdHolder$12 job as in startDownloads, but with resume true and an
        // AgentIdHolder$5 as its end callback.
        TaskExecutor.getInstance().execute(new AgentIdHolder$12(this, task, true, new AgentIdHolder$5(this)));
    }

    /**
     * Marks a started task cancelled and closes its connection: its download ends as cancelled.
     */
    public void cancelDownload(String taskId) {
        // Only tasks in runningTasks are looked at; a task still in downloadQueue is not found
        // here.
        GroupAppFileEntity task = runningTasks.get(taskId);
        if (task != null) {
            task.setStatus(3);
            // HttpClientMgr finds the connection by the task's URL, not by its id.
            HttpClientMgr.getInstance().cancel(task.getUrl());
        }
    }

    /**
     * Downloads one task, reporting to the listener.
     */
    public void download(GroupAppFileEntity task, DownloadListener listener) {
        TaskExecutor.getInstance().execute(new AgentIdHolder$11(this, task, listener));
    }

    HttpHeader[] getRangeHeaders(String url, long size) {
        // HttpFileDownloadLogic builds the headers from the URL and size; this is the hook that
        // lets the task objects reach it.
        return HttpFileDownloadLogic.getInstance().buildRangeHeaders(url, size);
    }

    /**
     * Tells the page how a task ended; resume picks the resume-completion callback.
     */
    void notifyResult(GroupAppFileEntity task, int code, String msg, boolean resume) {
        // taskID, code and error are the keys the page's callback receives; msg is put as it is,
        // even when null.
        Map<String, Object> data = new HashMap<>();
        data.put("taskID", task.getTaskId());
        data.put("code", code);
        data.put("error", msg);
        if (resume) {
            // The callback name is the fixed prefix followed by getFilePath(); for example, a file
            // path of 123 calls RESUME_FILE_COMPLETION_CALLBACK123.
            CallJsFunctionEvent.callFunction("RESUME_FILE_COMPLETION_CALLBACK" + task.getFilePath(), data);
        } else {
            CallJsFunctionEvent.callFunction("DOWNLODE_FILE_COMPLETE_CALLBACK" + task.getFilePath(), data);
        }
    }

    /**
     * Sorts the local download list, newest finished first.
     */
    public void sortByFinishTime(List<HttpDownloadFile> files) {
        // Sorts the caller's list in place with the AgentIdHolder$8 comparator; no copy is made.
        Collections.sort(files, new AgentIdHolder$8(this));
    }

    public void saveFile(FileDataBean item) {
        TaskExecutor.getInstance().execute(new AgentIdHolder$6(this, item));
    }

    /**
     * Removes the row of a download that failed.
     */
    public void removeFailed(HttpDownloadFile file) {
        TaskExecutor.getInstance().execute(new AgentIdHolder$1(this, file));
    }

    public void pauseFile(String filePath) {
        TaskExecutor.getInstance().execute(new AgentIdHolder$3(this, filePath));
    }

    public void cancelFile(String filePath) {
        TaskExecutor.getInstance().execute(new AgentIdHolder$7(this, filePath));
    }

    /**
     * Asks whether to open or to delete a downloaded file.
     */
    public void confirmOpenOrDelete(String title, String message, String open, String delete, String filePath) {
        // AgentIdHolder$2 keeps the path, so whichever button is chosen acts on this file. The
        // dialog appears on BaseActivity.getTopActivity().
        DialogManager.getInstance().showConfirmDialog(BaseActivity.getTopActivity(), title, message, open, delete,
                new AgentIdHolder$2(this, filePath), false);
    }

    /**
     * Offers to open a downloaded file; the other button only closes.
     */
    public void confirmOpen(String title, String message, String open, String close, String filePath) {
        DialogManager.getInstance().showConfirmDialog(BaseActivity.getTopActivity(), title, message, open, close,
                new AgentIdHolder$13(this, filePath), false);
    }

    /**
     * opens the file
     */
    void handleLeftChoice(String filePath) {
        // Opens on the current top activity, not on a context from the caller.
        HttpFileDownloadLogic.getInstance().openFileAtPath(BaseActivity.getTopActivity(), filePath);
    }

    /**
     * deletes the file and its row
     */
    void handleRightChoice(String filePath) {
        // The file is deleted at once on the calling thread, while its row is removed later on
        // TaskExecutor through AgentIdHolder$4. A file that is already missing still has its row
        // removed.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        TaskExecutor.getInstance().execute(new AgentIdHolder$4(this, filePath));
    }
}
