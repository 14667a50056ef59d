/*
 * Runs file reads, zip extraction and deletions on TaskExecutor and reports each outcome to a
 * FileOperationCallback on the executor thread. A null callback is allowed: the work still runs,
 * but nothing is reported.
 */
package com.baidu.hi.file.webapp;

import com.baidu.hi.file.config.FileStatus;
import com.baidu.hi.file.util.FileIoUtils;
import com.baidu.hi.utils.TaskExecutor;

/**
 * Async file operations
 */
public abstract class AsyncFileOps {

	/**
	 * Always reports success with whatever FileIoUtils.readFileContent returned; onFailure is
	 * never called here.
	 */
	void readFile(final String path, final FileOperationCallback callback) {

		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String content = FileIoUtils.readFileContent(path);
				if (callback != null) {
					callback.onSuccess(content);
				}
			}
		});
	}

	public void decompressFile(final String zipPath, final String toFilePath,
			final boolean override, final FileOperationCallback callback) {

		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				FileStatus retCode = FileIoUtils.unzip(zipPath, toFilePath,
						override);
				if (callback != null) {
					// Any status other than SUCCESS goes to onFailure unchanged, so the caller
					// sees the exact FileStatus that unzip returned.
					if (retCode != FileStatus.SUCCESS) {
						callback.onFailure(retCode, "decompress fail");
					} else {
						callback.onSuccess(toFilePath);
					}
				}
			}
		});
	}

	public void deleteFile(final String filePath,
			final FileOperationCallback callback) {

		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean isSuc = FileIoUtils.deleteFile(filePath);
				if (isSuc) {
					if (callback != null) {
						callback.onSuccess(filePath);
					}
				} else {
					if (callback != null) {
						callback.onFailure(FileStatus.FAIL, "delete fail");
					}
				}
			}
		});

	}

}
