/*
 * Ties a download queue to an executor supplied from outside, and removes the files of downloads
 * that are dropped. The queue is built with this manager, so it can reach getExecutor and
 * deleteFile. removeTask lets the queue finish the task first and only then deletes the file, so
 * the queue no longer holds a task whose file is gone.
 */
package com.baidu.hi.expression;

import com.baidu.hi.task.ExecutorProvider;
import com.baidu.hi.utils.ExpressionHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class DownloadManager {

	/**
	 * Created with the manager and handed this, so the queue and the manager refer to each other
	 * for as long as the manager lives.
	 */
	private final DownloadQueue taskManager = new DownloadQueue(this);
	private final ExecutorProvider executorProvider;
	
	public DownloadManager(ExecutorProvider provider) {
		executorProvider=provider;
	}

	/**
	 * Cancels or completes the task in the queue, then deletes its file whether or not the
	 * download finished.
	 */
	public void removeTask(DownloadTask task) {
		taskManager.finishTask(task);
		deleteFile(task);
	}

	/**
	 * A null task is ignored, and a file that does not exist is not treated as an error.
	 */
	public void deleteFile(DownloadTask task) {
		if (task != null) {
			String filePath = "";
			// type 15 is kept in the shared original-image directory, type 1 in the package's own directory
			if (task.getType() == 15) {
				filePath = ExpressionHelper.originalEmotionDir;
			} else if (task.getType() == 1) {
				filePath = ExpressionHelper.getPackageDir(task.getId());
			}
			File file = new File(filePath, ExpressionHelper.getFileName(task.getUrl()));
			if(file.exists()) {
				// The result of delete is not checked, so a file that cannot be removed goes
				// unreported.
				file.delete();
			}
		}
	}

	public DownloadQueue getTaskManager() {
		return taskManager;
	}

	/**
	 * Downloads share the request queue's executor instead of owning one.
	 */
	public ExecutorService getExecutor() {
		return executorProvider.getExecutor();
	}
}
