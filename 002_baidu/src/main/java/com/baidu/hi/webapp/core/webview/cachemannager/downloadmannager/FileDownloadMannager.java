/*
 * Runs cache downloads on a pool of MAX_RUNNING threads and keeps a set of the ids now
 * downloading, so a second start of the same id is dropped. start wraps the task's own listener: a
 * final state frees the id, and every state is then passed on.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloads of the web apps' cached files, a few at a time. A task whose id (its url and
 * folder) is already downloading is not started twice.
 */
public final class FileDownloadMannager {

    private static final int MAX_RUNNING = 3;

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final FileDownloadMannager INSTANCE = new FileDownloadMannager();

    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);

    /** Ids of the tasks started and not yet ended. */
    private final Set<Integer> running = new HashSet<Integer>();

    private FileDownloadMannager() {
    }

    public static FileDownloadMannager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the folder that tasks built without one download into.
     */
    public static void init(Context context, String defaultDir) {
        DownloadTask.setDefaultDir(defaultDir);
    }

    void start(final DownloadTask task) {
        final int taskId = task.getRequest().getTaskId();
        // running is a plain HashSet, so every read and write of it holds its lock.
        synchronized (running) {
            if (!running.add(taskId)) {
                return;
            }
        }
        final DownloadStateListener listener = task.getListener();
        executor.execute(new DownloadRunnable(task, new DownloadStateListener() {
            @Override
            public void onStateChanged(DownloadTask changed, DownloadTaskState state) {
                // Only these three states end a task. Until one is reported, the id stays taken,
                // and later starts for the same url and folder are ignored.
                if (state == DownloadTaskState.DONE || state == DownloadTaskState.FAILED
                        || state == DownloadTaskState.CANCELLED) {
                    synchronized (running) {
                        running.remove(taskId);
                    }
                }
                if (listener != null) {
                    listener.onStateChanged(changed, state);
                }
            }
        }));
    }
}
