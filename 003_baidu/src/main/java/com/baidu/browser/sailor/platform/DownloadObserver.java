/*
 * Bridges the download task manager's callbacks to a sailor download listener. The constructor
 * fetches the shared BinaryTaskMng into a static field and registers itself as an observer. So
 * startDownload and pauseCurrent act on that shared manager, and the static pauseAll and release
 * affect every observer at once. Each started download is remembered in currentFile, which
 * pauseCurrent later uses. Start, progress, pause, fail and cancel events go to the listener when
 * it is not null. Write-finish, not download-success, is what the listener receives as success.
 */
package com.baidu.browser.sailor.platform;

import android.text.TextUtils;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.down.request.taskmanager.BinaryTaskMng;
import com.baidu.down.request.taskmanager.FileMsg;
import com.baidu.down.request.taskmanager.TaskFacade;
import com.baidu.down.request.taskmanager.TaskObserver;

import java.util.HashMap;

public class DownloadObserver extends TaskObserver {
    
    /** 应用下载的BinaryTaskMng **/
    private static BinaryTaskMng downloadManager;
    /** 当前的下载任务 **/
    private FileMsg currentFile;
    /** 应用下载的参数传递 **/
    private HashMap taskParams;
    /** 下载监听 **/
    private BdSailorClient.IDownloadTaskListener listener;

    /**
     * 构造
     */
    public DownloadObserver(BdSailorClient.IDownloadTaskListener listener) {
        // The manager is held in a static field, so each new observer replaces the reference the
        // earlier ones saw.
        downloadManager = TaskFacade.getInstance(BdSailor.getInstance().getAppContext()).getBinaryTaskMng();
        downloadManager.addObserver(this);
        taskParams = new HashMap();
        this.listener = listener;
    }
    
    /**
     * 释放下载观察者
     */
    public static void release() {
        // Exceptions from releasing are only printed, and the field is cleared only when release
        // returns normally.
        try {
            if (downloadManager != null) {
                downloadManager.release();
                downloadManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停所有下载任务
     */
    public static void pauseAll(){
        if(downloadManager != null){
            downloadManager.pauseAllTask();
        }
    }
    /**
     * 开始下载
     */
    public void startDownload(String uri, String name, String path) {
        if (downloadManager != null) {
            // The second argument is the current time in milliseconds, and the same taskParams map
            // is passed to every task this observer starts.
            currentFile = new FileMsg(uri, System.currentTimeMillis(), name, path, "", true, taskParams, 0L, 0L, null);
            // Set after construction and before startDownload, so the flag is already on the task
            // when the manager receives it.
            currentFile.mKeepNameAndPath = true;
            downloadManager.startDownload(currentFile);
        }
    }
    
    /**
     * 暂停当前下载
     */
    public void pauseCurrent() {
        // Does nothing until startDownload has stored a task with a non-empty URL.
        if (downloadManager != null && currentFile != null && !TextUtils.isEmpty(currentFile.mUrl)) {
            downloadManager.pauseDownload(currentFile.mUrl, currentFile.mId);
            // After the one task is paused, every task on the shared manager is paused as well.
            downloadManager.pauseAllTask();
        }
    }

    @Override
    protected void onDownloadCancel(String URL, long id, long receivedSize, long totalSize, String destFile) {
        if(listener != null){
            listener.onDownloadCancel(URL, receivedSize, id, destFile);
        }
    }

    @Override
    protected void onDownloadFail(String URL, long id, long errCode, String destFile, String strOutMsg, int httpErrorCode) {
        if(listener != null){
            listener.onDownloadFail(URL, errCode, destFile, strOutMsg);
        }
    }

    @Override
    protected void onDownloadPause(String URL, long id, long errCode, long receivedSize, String destFile) {
        if(listener != null){
            listener.onDownloadPause(URL, errCode, receivedSize, destFile);
        }
    }

    @Override
    protected void onDownloadStart(String URL, long id, long totalSize, String destFile, String fileName, String type, String serverPart, boolean isReDown) {
        if(listener != null){
            listener.onDownloadStart(URL, totalSize, fileName);
        }
    }

    @Override
    protected void onDownloadSuccess(String URL, long id, long receivedSize, long totalSize, String destFile, long speed) {
    }

    @Override
    protected void onDownloadWait(String URL, long totalSize) {
    }

    @Override
    protected void onDownloading(String URL, long id, long receivedSize, long totalSize, long speed, String destFile) {
        if(listener!=null){
            listener.onDownloading(URL, receivedSize, totalSize);
        }
    }

    @Override
    protected void onWriteFinish(String URL, long id, long receivedSize, long totalSize) {
        if(listener!=null){
            // Success reaches the listener from this callback, with an empty second argument;
            // onDownloadSuccess itself forwards nothing.
            listener.onDownloadSuccess(URL, "", receivedSize);
        }
    }
}
