/*
 * Replays a click on the attachment activity's file button after a message with what equal to 0
 * arrives, which the inline comment ties to a successful login, but only when the attachment
 * qualifies for automatic download. The activity is held weakly, so a message still queued after
 * the activity is collected is dropped.
 */
package com.baidu.hi.email.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.lang.ref.WeakReference;

class AttachmentHandler extends Handler {
	/**
	 * Weak so that queued messages don't keep the activity alive; get() returns null once it is
	 * collected.
	 */
	private final WeakReference<EmailAttachmentActivity> activityRef;

	AttachmentHandler(EmailAttachmentActivity instance) {
		activityRef = new WeakReference<>(instance);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// 登录成功，自动开始下载任务
			final EmailAttachmentActivity instance = activityRef.get();
			if (instance == null) {
				break;
			}

			HiEmailAttachment attachment = instance.attachment;
			Button fileButton = instance.fileButton;
			int fileStatus = instance.fileStatus;
			if (null == attachment || null == fileButton) {
				break;
			}

			LogUtil.i("EmailAttachmentActivity:FileOpt", "login success");
			// Only a file status of 5 counts as an auto-download request; the attachment size is
			// passed along so FileUtil3 can make the final decision.
			boolean isAutoDown = (fileStatus == 5);
			if (FileUtil3.shouldAutoDownload(isAutoDown, attachment.getSize())) {
				LogUtil.i("EmailAttachmentActivity:FileOpt",
						"auto download or upload since login success "
								+ attachment);
				fileButton.callOnClick();
			}
			break;

		default:
			break;
		}
	}
}
