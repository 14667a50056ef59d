package com.baidu.hi.logic;

import com.baidu.hi.group.bean.GroupAppFileEntity;

/**
 * @description 群应用文件下载监听.
 */
public interface DownloadListener {

    /**
     * 任务开始.
     *
     * @param downloadTask 下载任务
     */
    void onStart(GroupAppFileEntity downloadTask);

    /**
     * 下载失败.
     *
     * @param downloadTask 下载任务
     */
    void onFailed(GroupAppFileEntity downloadTask);

    /**
     * 下载完成.
     *
     * @param downloadTask 下载任务
     */
    void onComplete(GroupAppFileEntity downloadTask);

    /**
     * 任务取消.
     *
     * @param downloadTask 下载任务
     */
    void onCancel(GroupAppFileEntity downloadTask);
}
