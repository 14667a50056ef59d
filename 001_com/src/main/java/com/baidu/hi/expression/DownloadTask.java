/*
 * Holds one download's URL, target directory, type and progress, and runs it by submitting a new
 * worker to the caller's executor. The worker feeds byte counts into updateProgress and calls the
 * notify methods. Those methods pass events to the optional listener and then reset the stored
 * percent. start must come before cancel, because the worker only exists after start.
 */
package com.baidu.hi.expression;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DownloadTask {
	// Task id
	private int id;
	
	// Task Name
	private String mName;
	
	// Download url
	private String mUrl;
	
	// Downloaded size
	private long downloadedSize;
	
	// File total length
	private long mTotalSize;
	
	// Download progress
	private int mProgress;
	
	// Task type
	private int type;

	// Download storage directory
	private String savePath;

	private Future<?> future;
	
	private DownloadWorker worker;
	
	private DownloadListener listener;
	
	/**
	 * Uses type 1 by default, which is the package type that DownloadManager and DownloadWorker
	 * handle.
	 */
	public DownloadTask(int id,String url,String savePath) {
		this.id = id;
		this.mUrl = url;
		this.savePath = savePath;
		this.mProgress = 0;
		this.type = 1;
	}

	public DownloadTask(int id,String url,String savePath,int type) {
		this.id = id;
		this.mUrl = url;
		this.savePath = savePath;
		this.mProgress = 0;
		this.type = type;
	}

	private void notifyProgress(int progress) {
		if (listener != null) {
			listener.onProgress(this, progress);
		}
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public void start(ExecutorService executorService) {
		worker = new DownloadWorker(this);
		future = executorService.submit(worker);
	}
	
	
	
	void updateProgress(long downloaded) {
		this.downloadedSize = downloaded;
		
		int p = mProgress;
		// Whole percent by integer division: for example, 512 of 2048 bytes gives 51200 / 2048 =
		// 25. A total of 0 yields 0 instead of dividing by zero.
		mProgress = mTotalSize == 0 ? 0 : (int) (downloadedSize * 100 / mTotalSize);
		// The listener hears only when the whole percent changes, not on every chunk of bytes.
		if (mProgress != p) {
			notifyProgress(mProgress);
		}
	}

	public void cancel() {
		worker.cancel();
	}

	public int getId() {
		return id;
	}



	public String getName() {
		return mName;
	}

	public int getProgress() {
		return mProgress;
	}


	public long getTotalSize() {
		return mTotalSize;
	}

	public String getUrl() {
		return mUrl;
	}


	public void setName(String name) {
		this.mName = name;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
	}

	void setTotalSize(long totalSize) {
		this.mTotalSize = totalSize;
	}

	public int getType() {
		return type;
	}

	public String getSavePath() {
		return savePath;
	}

	public DownloadWorker getWorker() {
		return worker;
	}
	
	/**
	 * The listener runs before the reset, so getProgress inside onStart still returns the previous
	 * value.
	 */
	void notifyStart() {
		if (listener != null) {
			listener.onStart(this);
		}
		mProgress = 0;
	}
	
	void notifyComplete() {
		if (listener != null) {
			listener.onComplete(this);
		}
		// The value 100 is set after the callback, and it is what DownloadQueue.finishTask checks
		// to decide between completing and cancelling.
		mProgress = 100;
	}
	
	void notifyFail() {
		if (listener != null) {
			listener.onFail(this);
		}
		mProgress = 0;
	}
	
	
}
