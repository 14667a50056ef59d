package com.baidu.hi.file.webapp;

import com.baidu.hi.file.config.FileStatus;

/**
 * Callback for async file operations
 */
public interface FileOperationCallback {
	/**
	 * Runs on the executor thread rather than the caller's, so implementations must switch threads
	 * themselves before touching UI.
	 */
	public void onSuccess(String content);
	public void onFailure(FileStatus status, String message);
}
