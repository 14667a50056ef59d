package com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager;

/**
 * 下载状态监听
 */
public interface DownloadStateListener {

    /**
     * state changed callback
     *
     * @param task  the task
     * @param state the new state
     */
    void onStateChanged(DownloadTask task, DownloadTaskState state);
}
