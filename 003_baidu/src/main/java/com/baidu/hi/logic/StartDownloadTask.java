/*
 * Maps the download steps to DownloadStartCallback: opening and each progress step give onUpdate,
 * a full file gives onSuccess, and a short one onCancel or onFailure by status. It writes no
 * database rows and notifies no page.
 */
package com.baidu.hi.logic;

import com.baidu.hi.group.bean.GroupFileTask;

/**
 * Downloads one task and reports how it goes to the start callback instead of to JavaScript.
 */
class StartDownloadTask extends GroupFileDownload {
    private final DownloadStartCallback callback;

    StartDownloadTask(GroupFileTask task, DownloadStartCallback callback) {
        super(task);
        this.callback = callback;
    }

    @Override
    public void run() {
        // Progress is counted only in status 2.
        task.setStatus(2);
        // Set before super.run so even the earliest progress call finds it, overwriting any
        // earlier status such as 3.
        super.run();
    }

    @Override
    void onOpened() {
        callback.onUpdate(task);
    }

    @Override
    void onProgress(int percent, long bytes) {
        callback.onUpdate(task);
    }

    @Override
    void onComplete() {
        callback.onSuccess(task);
    }

    @Override
    void onShort() {
        if (task.getStatus() == 3) {
            callback.onCancel(task);
        } else {
            callback.onFailure(task);
        }
    }

    @Override
    void onError(int httpcode, String response) {
        // -2 is a cancel through HttpClientMgr.cancel: the status the canceller set stays.
        if (httpcode != -2) {
            task.setStatus(4);
        }
    }
}
