/*
 * Starts an HTTP download of one file task through HttpClientMgr and turns the client's callbacks
 * into changes on the task entity, each followed by a call to the caller's DownloadListener.
 * Progress callbacks write the offset and fraction into the entity before onProgress. Success
 * marks the task done at full progress. Failure logs, then reports a cancel or a failure depending
 * on the status already on the entity. The listener always gets the same entity object, changed in
 * place.
 */
package com.baidu.hi.logic;

import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.utils.LogUtil;

import java.io.File;

/**
 * Downloads a file task (GroupAppFileEntity) from its url to its static path, keeping the task's
 * progress and status up to date: status 1 when done, 2 when failed. A task whose status was set
 * to 3 (paused) before its request was cancelled is reported as cancelled, not failed.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    public interface DownloadListener {
        void onProgress(GroupAppFileEntity groupAppFileEntity);

        void onFinish(GroupAppFileEntity groupAppFileEntity);

        void onFail(GroupAppFileEntity groupAppFileEntity);

        void onCancel(GroupAppFileEntity groupAppFileEntity);
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final GroupAppFileEntity entity, final DownloadListener listener) {
        // The static path is split into directory and file name because downloadFile takes them
        // apart; a path with no directory gives a null parent.
        File target = new File(entity.getFileStaticPath());
        HttpClientMgr.getInstance().downloadFile(entity.getUrl(), target.getParent(), target.getName(),
                new com.baidu.hi.http.DownloadListener() {
                    @Override
                    public void onProgress(long offset, long count) {
                        entity.setOffset(offset);
                        // A total of zero or less leaves the previous fraction in place instead of
                        // dividing by it; e.g. offset 512 of 2048 gives 0.25.
                        if (count > 0) {
                            entity.setProcess(offset / (float) count);
                        }
                        listener.onProgress(entity);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void receive(String result) {
                        // receive marks success and ignores the result body; the status is set
                        // before the listener runs, so the listener reads 1.
                        entity.setStatus(1);
                        entity.setProcess(1f);
                        listener.onFinish(entity);
                    }

                    @Override
                    public void fail(int errorCode, String reason) {
                        LogUtil.e(TAG, "download " + entity.getTaskId() + " failed: " + errorCode + " " + reason);
                        // Status 3 is checked first, so a task paused before its request failed
                        // goes to onCancel and keeps status 3 rather than being overwritten with
                        // 2.
                        if (entity.getStatus() == 3) {
                            listener.onCancel(entity);
                        } else {
                            entity.setStatus(2);
                            listener.onFail(entity);
                        }
                    }
                });
    }
}
