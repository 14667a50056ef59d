/*
 * Keeps at most one task per url in a map guarded by the instance lock. start creates and runs a
 * task or resumes a paused one, pause and cancel reach it by url, and each task reports back
 * through onTaskFinished. All tasks share one DownloadStore for their saved state.
 */
package com.baidu.searchbox.aps.download;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the plugin downloads, one task per url, and forgets a task once it has ended.
 */
public class DownloadDispatcher {

    public enum DownloadState {
        WAITING, DOWNLOADING, PAUSE, SUCCESS, FAILED, CANCEL
    }

    private final DownloadStore store;
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    public DownloadDispatcher(Context context) {
        store = new DownloadStore(context);
    }

    /**
     * Starts the download of url into file, or resumes it where a paused one stopped.
     */
    public synchronized void start(String url, String host, File file, DownloadCallback callback) {
        // A url that already has a task never gets a second one. Only a paused task is resumed,
        // with the new callback; in any other state the call has no effect.
        DownloadTask task = tasks.get(url);
        if (task != null) {
            if (task.getState() == DownloadState.PAUSE) {
                task.resume(callback);
            }
            return;
        }
        task = new DownloadTask(this, store, url, host, file, callback);
        tasks.put(url, task);
        task.execute();
    }

    public synchronized void pause(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Stops the download and removes its file and stored state.
     */
    public synchronized void cancel(String url) {
        DownloadTask task = tasks.remove(url);
        if (task != null) {
            task.cancel();
            task.delete();
        } else {
            store.deleteInfo(url);
        }
    }

    synchronized void onTaskFinished(DownloadTask task) {
        // The task is removed only while the map still holds this very task, so an old task that
        // finishes late cannot drop a newer one for the same url.
        if (tasks.get(task.getUrl()) == task) {
            tasks.remove(task.getUrl());
        }
        if (task.getState() != DownloadState.SUCCESS) {
            store.deleteInfo(task.getUrl());
        }
    }
}
