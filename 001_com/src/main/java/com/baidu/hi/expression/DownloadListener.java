/*
 * Callbacks a download task fires as it starts, progresses, completes or fails.
 */
package com.baidu.hi.expression;

public interface DownloadListener {
	
	void onStart(DownloadTask task);

	void onProgress(DownloadTask task, int progress);

	void onComplete(DownloadTask task);

	void onFail(DownloadTask task);
}
