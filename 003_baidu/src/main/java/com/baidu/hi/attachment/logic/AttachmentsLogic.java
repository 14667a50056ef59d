/*
 * Keeps in memory the state of attachment uploads and downloads, as one shared instance. Outgoing
 * chat messages are stored by their md5 key, and download transfers by their key in upper case. A
 * download starts in cacheDownloadTask, which sends a request for the missing slices. Each
 * received slice goes through insertDownloadSlice. finishDownload then either completes the
 * transfer or sends it to the timeout check, which fails it through finishDownloadFail. When an
 * upload fails, onSendFailed records an error, reports it and updates the message. The two maps
 * are plain HashMaps; only getInstance takes a lock.
 */
package com.baidu.hi.attachment.logic;

import android.support.annotation.WorkerThread;

import com.baidu.hi.attachment.model.AttachmentDownloadRequest;
import com.baidu.hi.attachment.model.AttachmentSlice;
import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.attachment.tunnel.AttachmentUploadManager;
import com.baidu.hi.audio.AudioReport;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.AudioMessageLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AttachmentsLogic {
	/**
	 * Stores keys exactly as given, with no case folding, unlike downloadTasks, so callers must
	 * use the same spelling each time.
	 */
	private final HashMap<String, MessageChat> uploadMessages = new HashMap<String, MessageChat>();
	/**
	 * Every read and write upper-cases the key with Locale.US, so "ab12" and "AB12" name the same
	 * task whatever the device locale's case rules are.
	 */
	private final HashMap<String, AttachmentTransfer> downloadTasks = new HashMap<String, AttachmentTransfer>();

	/**
	 * Returns 0 when insertSlice reports that the end slice is now in place with no gap before it.
	 * Returns 2 otherwise, including when no task exists for the key.
	 */
	public int insertDownloadSlice(String key, short seg, AttachmentSlice slice) {
		LogUtil.i("AttachmentsLogic", "insertAttachmentsSlice md5 = " + key + ",index=" + seg + ", slice=" + slice);
		AttachmentTransfer attachment = downloadTasks.get(key.toUpperCase(Locale.US));

		boolean insertResult = false;
		if (null != attachment) {
			insertResult = attachment.insertSlice(seg, slice);
		}

		if (insertResult) {
			return 0;
		} else {
			return 2;
		}
	}

	public void onSendFailed(AttachmentTransfer attachment) {
        // An error code recorded earlier is kept; 2 is written only when none has been set yet.
        if(attachment.audioReport.errorCode == 0) {
            attachment.audioReport.setErrorCode(2);
        }
        AudioReport.reportTransfer(attachment);

        // Must run before removeUploadMessage: the refresh looks the message up in uploadMessages,
        // and once it is removed the refresh would start a new upload instead of marking the
        // message with status 6.
        refreshUploadMessage(attachment, 6);
        removeUploadMessage(attachment.md5);
        LogUtil.w("AttachmentsLogic", "sendAttachmentsFail md5=" + attachment.md5);
    }

	@WorkerThread
	private void refreshUploadMessage(final AttachmentTransfer attachment, int status) {
		// Looked up by attachment.md5 as it is, so it only matches keys stored in that same case.
		MessageChat audioMessage = uploadMessages.get(attachment.md5);

		if (audioMessage != null) {
			LogUtil.i("AttachmentsLogic", "updateAttachmentsMessage resend audioMsg");
			audioMessage.setSentStatus(status);
			audioMessage.setMediaLoadStatus(status);
			// Message type 2 is posted as a group message, type 6 as a topic message, and any
			// other type as a chat message; all are built for the current user's imid.
			switch (audioMessage.getMsgType()) {
				case 2:
					MessageManager.post(MessageManager.buildGroupMessage(AccountUtil.getInstance().getCurrentUser().imid, audioMessage.getMsgId(), audioMessage));
					break;
				case 6:
					MessageManager.post(MessageManager.buildTopicMessage(AccountUtil.getInstance().getCurrentUser().imid, audioMessage.getMsgId(), audioMessage));
					break;
				default:
					MessageManager.post(MessageManager.buildChatMessage(AccountUtil.getInstance().getCurrentUser().imid, audioMessage.getMsgId(), audioMessage));
					break;
			}
		} else {
			LogUtil.i("AttachmentsLogic", "updateAttachmentsMessage tryUpload");
			// With no cached message, the attachment is handed to the upload manager chosen by
			// attachment.type, with true as the second argument.
			AttachmentUploadManager.getInstance(attachment.type).uploadAttachment(attachment, true);

		}
	}

	/**
	 * Returns true when the caller should stop waiting: either no task exists, or the task passed
	 * its 300 s / retry limit and has just been failed. Returns false while it is still within
	 * both limits.
	 */
	private boolean handleDownloadTimeout(String key) {
		boolean stopWaiting = false;

		LogUtil.i("AttachmentsLogic", "attachmentsDownloadTimeout md5 = " + key);
		AttachmentTransfer attachment = downloadTasks.get(key.toUpperCase(Locale.US));
		if (attachment == null) {
			stopWaiting = true;
			return stopWaiting;
		}

		if (attachment.isDownloadTimeout(300)) {
			finishDownloadFail(attachment.md5);
			return true;
		}

		return stopWaiting;
	}

	private AttachmentTransfer removeDownloadTask(String key) {
		LogUtil.i("AttachmentsLogic", "removeAttachmentsDownload md5 = " + key);
		return downloadTasks.remove(key.toUpperCase(Locale.US));
	}

	private static volatile AttachmentsLogic instance = null;

	/**
	 * Locks on every call, so the instance is created at most once even when threads race for it.
	 */
	public static AttachmentsLogic getInstance() {
		synchronized (AttachmentsLogic.class) {
			if (instance == null) {
				instance = new AttachmentsLogic();
			}
		}
		return instance;
	}

	/**
	 * Only the first registration for a key has an effect: a duplicate call neither replaces the
	 * task nor sends another request. The request is looked up by attachment.md5, so that value
	 * should match the key.
	 */
	public void cacheDownloadTask(String key, AttachmentTransfer attachment) {
		LogUtil.i("AttachmentsLogic", "cacheAttachmentsDownload md5 = " + attachment.md5);

		if (!downloadTasks.containsKey(key.toUpperCase(Locale.US))) {
			downloadTasks.put(key.toUpperCase(Locale.US), attachment);
			sendDownloadRequestByKey(attachment.md5);
		}
	}

	public void cacheUploadMessage(String key, MessageChat message) {
		uploadMessages.put(key, message);
	}

	public boolean hasUploadMessage(String key) {
		return uploadMessages.containsKey(key);
	}

	public MessageChat getUploadMessage(String key) {
		return uploadMessages.get(key);
	}

	public MessageChat removeUploadMessage(String key) {
		return uploadMessages.remove(key);
	}

	public AttachmentTransfer getDownloadTask(String key) {
		return this.downloadTasks.get(key.toUpperCase(Locale.US));
	}

	/**
	 * Does nothing when no task is registered for the key; otherwise it queues a request on the
	 * manager for the attachment's type.
	 */
	public void sendDownloadRequestByKey(String key) {
		LogUtil.i("AttachmentsLogic", "sendAttachmentsDownloadRequestByKey md5 = " + key);
		AttachmentDownloadRequest request = getDownloadRequestByKey(key.toUpperCase(Locale.US));

		if (request != null) {
			AttachmentUploadManager manager = AttachmentUploadManager.getInstance(request.attachment.type);
			manager.addTask(request);
		}
	}

	/**
	 * Builds a new request each time, filled with the missing ranges as they stand at that moment.
	 */
	public AttachmentDownloadRequest getDownloadRequestByKey(String key) {
		LogUtil.i("AttachmentsLogic", "getAttachmentsDownloadRequestByKey md5 = " + key);
		if (!downloadTasks.containsKey(key.toUpperCase(Locale.US))) {
			return null;
		}

		AttachmentTransfer attachment = downloadTasks.get(key.toUpperCase(Locale.US));
		AttachmentDownloadRequest request = new AttachmentDownloadRequest();
		request.attachment = attachment;
		request.loadFailedSegments();

		return request;
	}

	/**
	 * Returns true when one more attempt is allowed. Once the limit is passed it fails the task
	 * and returns false.
	 */
	public boolean retryDownload(String key) {
		LogUtil.i("AttachmentsLogic", "cacheAttachmentsRedownload md5 = " + key);

		if (!downloadTasks.containsKey(key.toUpperCase(Locale.US))) {
			return false;
		}

		AttachmentTransfer attachment = downloadTasks.get(key.toUpperCase(Locale.US));
		if (attachment != null) {
			// Counted before the limit check, so this attempt itself counts against maxRetryCount:
			// with a limit of 3, a count going from 3 to 4 fails the task.
			attachment.retryCount++;
			if (!attachment.isDownloadTimeout(300)) {
				return true;
			} else {
				finishDownloadFail(key);
			}
			return false;
		}

		return false;
	}

	/**
	 * Removes the task first, then tells AudioMessageLogic only for "audio_download" transfers,
	 * and reports the transfer in every case. An unknown key does nothing.
	 */
	public void finishDownloadFail(String key) {
		LogUtil.i("AttachmentsLogic", "finishAttachmentsDownloadFail md5 = " + key);

		AttachmentTransfer attachment = downloadTasks.get(key.toUpperCase(Locale.US));
		if (attachment == null) {
			return;
		}

        removeDownloadTask(key);

		if(attachment.type.equals("audio_download")) {
            AudioMessageLogic.getInstance().onDownloadFailed(attachment);
        }

        AudioReport.reportTransfer(attachment);
        ActionLogUtil.log("md5="+key);
	}

	/**
	 * Returns true when there is nothing left to wait for: the key is unknown, or no ranges are
	 * missing. getFailedSegments returns an empty list when no slices have arrived, so that case
	 * also ends here as complete.
	 */
	public boolean finishDownload(String key) {
		LogUtil.i("AttachmentsLogic", "finishAttachmentsDownload md5 = " + key);

		AttachmentTransfer attachment = downloadTasks.get(key.toUpperCase(Locale.US));
		if (attachment == null) {
			return true;
		}

		// Each item is an inclusive [first, last] range of missing slice indexes.
		List<short[]> errorSeg = attachment.getFailedSegments();
		if (errorSeg.isEmpty()) {
            AttachmentTransfer attachmentsAll = removeDownloadTask(key.toUpperCase(Locale.US));
            LogUtil.i("AttachmentsLogic", "finishAttachmentsDownload attachmentsAll.type = " + attachmentsAll.type);

            if ("audio_download".equals(attachmentsAll.type)) {
                LogUtil.i("AttachmentsLogic", "finishAttachmentsDownload downloadFinish");

                // For audio, marks the transfer finished and clears the error code before handing
                // it to the audio logic.
                attachmentsAll.isFinish = true;
                attachmentsAll.audioReport.setErrorCode(0);
				AudioMessageLogic.getInstance().onDownloadFinished(attachmentsAll);
            }
			return true;
		} else {
			// Writes each range's bounds separated by "、", one range per line; this text is used
			// only for the debug log.
			StringBuilder sb = new StringBuilder();
			for (short[] item : errorSeg) {
				for (short i : item) {
					sb.append(i).append("、");
				}
				sb.append("\n");
			}

			LogUtil.d("AttachmentsLogic", "getFailedSeg=" + sb.toString());
			// Gaps remain, so the timeout and retry limits decide whether to keep waiting (false)
			// or give up (true).
			return handleDownloadTimeout(attachment.md5);
		}
	}

	/**
	 * Joins every upload key with a trailing "、"; the order follows HashMap iteration, which is
	 * not defined.
	 */
	public String dumpUploadKeys() {
		Set<String> keys = uploadMessages.keySet();
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(key).append("、");
		}
		return sb.toString();
	}

	public void clearUploadMessages() {
		uploadMessages.clear();
	}
}
