/*
 * Drives one file send for a chat message and turns each outcome into updates of the message's
 * records plus calls to a TransferListener. The constructor registers this object as the request's
 * callback, so forward results arrive in onForwardSucceeded or onForwardFailed, and upload events
 * arrive in onStart, onProgress and onTransactionResult. doInBackground only starts the request
 * and returns null, so the listener learns the outcome only through these callbacks.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.callback.FileRetrieveCallback;
import com.baidu.hi.file.fileshare.report.FShareFileReport;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.fshare.FilePresenter.FileForwardHandler;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.utils.LogUtil;

public class MsgBosFileTransferProcessor extends AbstractTransferTask
		implements FileForwardHandler, FShareProgressListener {

	private final TransferListener callback;
	private final TransferRequest sender;

	public MsgBosFileTransferProcessor(final TransferRequest sender, final TransferListener callback) {
		this.sender = sender;
		// setCallback on MsgBosFileTransferHandler reads the message's file share type, so the
		// message must already carry its file share when this processor is built.
		this.sender.setCallback(this);
		this.callback = callback;
		setRetryPolicy(new TransferRetryPolicy());
	}

	@Override
	public void onTransactionResult(TRANSACTION_CODE code, String result) {
		LogUtil.d("MsgBosFileTransferProcessor", "MsgSender::onResult--->code=" + code + "|" + result);
		BaseMessage holder = sender.getChatHolder();
		ChatMessage2 chatInfo = holder.getChatInformation();
		FShareLogic.getInstance().processSendFileResult(chatInfo, code, result);
		FShareFile fileShare = chatInfo.getFileShare();
		// A paused or cancelled transfer gets a fresh report object in place of the current one,
		// which drops the data collected so far; every other code sends the report.
		if (code == TRANSACTION_CODE.PAUSED || code == TRANSACTION_CODE.CANCELLED) {
			fileShare.report = new FShareFileReport();
		} else {
			fileShare.report.report();
		}
		// The body XML is rebuilt only after processSendFileResult has applied the code, so the
		// stored body carries the updated file state.
		chatInfo.setMsgBody(fileShare.toXml());
		// When the listener reports the send as cancelled, sent status is forced to 0 before the
		// record is written below.
		if (callback != null && callback.isSendCancelled()) {
			chatInfo.setSentStatus(0);
			LogUtil.w("MsgBosFileTransferProcessor",
					"MsgSender::[warning]transaction cancelled. " + chatInfo.toString());
		}
		FShareLogic.getInstance().updateChatInformationWithFile(chatInfo, fileShare);
		FileRetrieveCallback retrieveCallback = FShareLogic.getInstance().getFileRetrieveCallback();
        if (retrieveCallback != null) {
            // 通知会话列表更新消息
            retrieveCallback.onResult(chatInfo, fileShare);
        }
		// onElementFinish is called for every transaction result, including pause and cancel.
		if (callback != null) {
			callback.onElementFinish(holder);
		}
	}

	@Override
	public String getFileKey() {
		return "MsgBosFileTransferProcessor";
	}

	@Override
	protected Object doInBackground() {
		return createTransaction();
	}

	/**
	 * Sets file status 2 and sent status 4 on both records, then reports through onElementFinish,
	 * the same callback used for a finished transaction.
	 */
	@Override
	public void onForwardSucceeded(FShareFile fileInfo) {
		LogUtil.d("MsgBosFileTransferProcessor", "MsgSender::onFileForwardSuccess--->file="+fileInfo.toString());
		BaseMessage holder = sender.getChatHolder();
		MessageChat mc = holder.getMessageChat();
		ChatMessage2 chatInfo = holder.getChatInformation();
		FShareFile fs = chatInfo.getFileShare();
		fs.fileId = fileInfo.fileId;
		fs.forwardStatus = 2;
		chatInfo.setFileShare(fs);
		mc.setFileShare(fs);
		mc.setSentStatus(4);
		chatInfo.setSentStatus(4);
		if (callback != null) {
			callback.onElementFinish(holder);
		}
	}

	@Override
	public void onForwardFailed(FShareFile fileInfo) {
		LogUtil.d("MsgBosFileTransferProcessor", "MsgSender::onFileForwardFail--->file="+fileInfo.toString());
		BaseMessage holder = sender.getChatHolder();
		// Only the chat record gets status 6; the MessageChat record, which the success path
		// updates, is left unchanged.
		holder.getChatInformation().setSentStatus(6);
		if (callback != null) {
			callback.onFailure(holder);
		}
	}

	@Override
	public void onProgress(int percent) {
		LogUtil.d("MsgBosFileTransferProcessor", "MsgSender::onProgress--->percent="+percent);
		// The key and the file share are read from the holder on every call, so a chat record
		// replaced in the holder is picked up.
		String key = sender.getChatHolder().getChatInformation().buildKeyString();
		FShareFile file = sender.getChatHolder().getChatInformation().getFileShare();
		FShareLogic.getInstance().onFileProgress(file, key, percent);
	}

	@Override
	public void onStart(String fileId) {
		LogUtil.d("MsgBosFileTransferProcessor", "MsgSender::onStart--->fid="+fileId);
		BaseMessage holder = sender.getChatHolder();
		ChatMessage2 chatInfo = holder.getChatInformation();
		if (chatInfo != null) {
			FShareFile file = chatInfo.getFileShare();
			if (file != null) {
				chatInfo.setMsgBody(file.toXml());
				FShareLogic.getInstance().updateChatInformationWithFile(chatInfo, file);
			}
		}
		// File status 1 is set for the given id even when the chat record or its file share is
		// null.
		FShareLogic.getInstance().updateFileStatus(fileId, 1, "");
	}

	protected TransferResult createTransaction() {
		sender.execute();
		return null;
	}

}
