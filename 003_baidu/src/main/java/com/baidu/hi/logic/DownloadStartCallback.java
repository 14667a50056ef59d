/*
 * StartDownloadTask calls onUpdate on opening and at each progress step, then onSuccess, onCancel
 * or onFailure when the file ends.
 */
package com.baidu.hi.logic;

import com.baidu.hi.group.bean.GroupFileTask;

/**
 * Hears how a download started with setStartDownloadByUrl goes.
 */
public interface DownloadStartCallback {
    void onUpdate(GroupFileTask task);

    void onSuccess(GroupFileTask task);

    void onCancel(GroupFileTask task);

    void onFailure(GroupFileTask task);
}
