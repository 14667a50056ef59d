/*
 * Forwards messages to FileListActivity.handleMessage through a weak reference, so queued messages
 * do not keep the activity alive. Messages that arrive after the activity is collected are
 * dropped.
 */
package com.baidu.hi.file.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class FileListHandler extends Handler {
	private final WeakReference<FileListActivity> activityRef;

	FileListHandler(FileListActivity activity) {
		this.activityRef = new WeakReference<FileListActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		FileListActivity activity = this.activityRef.get();
		if (activity != null) {
			activity.handleMessage(msg);
		}
	}
}
