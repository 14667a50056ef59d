/*
 * Forwards messages to FileListItemDetailActivity.handleMessage through a weak reference. Once the
 * activity is collected, messages are ignored, and the base Handler's handleMessage is never
 * called.
 */
package com.baidu.hi.file.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DetailHandler extends Handler {
	private final WeakReference<FileListItemDetailActivity> activityRef;

	DetailHandler(FileListItemDetailActivity activity) {
		this.activityRef = new WeakReference<FileListItemDetailActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		FileListItemDetailActivity activity = this.activityRef.get();
		if (activity == null) {
			return;
		}
		activity.handleMessage(msg);
	}
}
