/*
 * Subclass of GroupFileDownload that turns its step callbacks into JavaScript calls, row writes
 * and queue bookkeeping. Progress goes to a callback name made of a fixed prefix plus the task's
 * callback id, with a speed measured between reports; completion and shortfall both notify through
 * HttpFileDownloadLogic and then call the DownloadCallback, which is what lets the next queued
 * task start.
 */
package com.baidu.hi.logic;

import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.group.bean.GroupFileTask;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one queued task, reporting progress and the result to the page's JS callbacks (the
 * resume ones for a resumed task), storing the task at each fifth percent, and telling the
 * callback when it ends so the queue keeps draining.
 */
class DelayedDownloadTask extends GroupFileDownload {
    private final boolean resume;
    private final DownloadCallback callback;
    /**
     * Position and time of the previous report; they start at zero and at construction, so the
     * first speed spans from creation to the first report.
     */
    private long lastBytes;
    private long lastTime = System.currentTimeMillis();
    private int lastPercent;

    DelayedDownloadTask(GroupFileTask task, boolean resume, DownloadCallback callback) {
        super(task);
        this.resume = resume;
        this.callback = callback;
    }

    @Override
    void onProgress(int percent, long bytes) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskID", task.getTaskId());
        params.put("progress", task.getProcess());
        long now = System.currentTimeMillis();
        // bytes per second since the last report
        long speed = now > lastTime ? (bytes - lastBytes) * 1000 / (now - lastTime) : 0;
        lastBytes = bytes;
        lastTime = now;
        params.put("speed", speed);
        if (resume) {
            CallJsFunctionEvent.callFunction("RESUME_FILE_PROGRESS_CALLBACK" + task.getCallbackId(), params);
        } else {
            CallJsFunctionEvent.callFunction("DOWNLODE_FILE_PROGRESS_CALLBACK" + task.getCallbackId(), params);
        }
        // The row is stored only at each new multiple of five percent.
        if (percent % 5 == 0 && percent != lastPercent) {
            // Reports at 4, 5 and 6 percent store the row once, at 5.
            lastPercent = percent;
            GroupAppFileDao.getInstance().updateEntityByKey(task, task.getTaskId());
        }
    }

    @Override
    void onComplete() {
        HttpFileDownloadLogic logic = HttpFileDownloadLogic.getInstance();
        GroupAppFileDao.getInstance().updateEntityByKey(task, task.getTaskId());
        // The row is written, the page told with code 200 and the task dropped from taskMap before
        // the callback may start the next download.
        logic.notifyTaskCompletion(task, 200, "", resume);
        logic.taskMap.remove(task.getTaskId());
        callback.onDownloadEnd(task);
    }

    @Override
    void onShort() {
        // A cancel (status 3) is reported with 203 and its row left as it is; any other shortfall
        // stores the row first and then reports 401.
        if (task.getStatus() == 3) {
            HttpFileDownloadLogic.getInstance().notifyTaskCompletion(task, 203, "下载取消", resume);
        } else {
            GroupAppFileDao.getInstance().updateEntityByKey(task, task.getTaskId());
            HttpFileDownloadLogic.getInstance().notifyTaskCompletion(task, 401, "下载失败", resume);
        }
        callback.onDownloadEnd(task);
    }

    @Override
    void onError(int httpcode, String response) {
        LogUtil.e("HttpFileDownloadLogic", "download " + task.getTaskId() + " failed: " + httpcode);
        // -2 is a cancel through HttpClientMgr.cancel: the status the canceller set stays.
        if (httpcode != -2) {
            task.setStatus(4);
        }
    }
}
