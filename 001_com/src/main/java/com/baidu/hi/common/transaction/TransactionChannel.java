/*
 * Process-wide singleton that routes incoming responses and notifications to registered listeners
 * by their runtime types. Listeners sit in two lists that are changed under the class lock. Each
 * dispatch copies its list under that lock and then iterates the copy, so listeners can be added
 * or removed during delivery. Responses are matched to listeners by sequence number, and media
 * notifications reach only listeners bound to the chat that MessageManager reports as current.
 */
package com.baidu.hi.common.transaction;

import android.support.annotation.NonNull;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.MessagesGetDiffResponse;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.sender.MessageEvent;
import com.baidu.hi.common.sender.MessageReceiveListener;
import com.baidu.hi.common.sender.MessageSendProcessor;
import com.baidu.hi.common.sender.MsgGetDiffListener;
import com.baidu.hi.common.sender.MsgSenderCallback;
import com.baidu.hi.common.sender.SendMediaCallback;
import com.baidu.hi.common.sender.SendMediaData;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TransactionChannel {

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built object.
	 */
	private static volatile TransactionChannel instance;
	private final List<ResponseListener> responseListeners = new ArrayList<ResponseListener>();
	private final List<TransactionEventListener> eventListeners = new ArrayList<TransactionEventListener>();

	private TransactionChannel() {
		
	}
	
	public static TransactionChannel getInstance() {
		if (instance == null) {
			synchronized (TransactionChannel.class) {
				if (instance == null) {
					instance = new TransactionChannel();
				}
			}
		}
		return instance;
	}
	
	public void dispatchResponse(@NonNull BaseResponse response, BaseCommand command) {
		LogUtil.i("TransactionChannelLogic", "onReceivedMessage:" + response);
		// The size check runs before locking, so an empty list skips the copy. Response types
		// other than the two handled below are dropped.
		if (responseListeners.size() > 0) {
			List<ResponseListener> lists = null;
			synchronized (TransactionChannel.class) {
				lists = new ArrayList<ResponseListener>(responseListeners);
			}
			if (response instanceof MessagesGetDiffResponse) {
				for (ResponseListener listener : lists) {
					if (listener instanceof MsgGetDiffListener) {
						MsgGetDiffListener receiver = (MsgGetDiffListener) listener;
						// Only the listener whose getSeq() equals the response seq gets the
						// diff response.
						if (receiver.getSeq() == response.seq.intValue()) {
							receiver.onDiffResponse((MessagesGetDiffResponse) response);
						}
					}
				}
			} else if (response instanceof VerifyResponse) {
				for (ResponseListener listener : lists) {
					// The listener must be a MessageSendProcessor and is then used as a
					// MsgSenderCallback. It gets the response only when getSendState equals the
					// response seq.
					if (listener instanceof MessageSendProcessor) {
						MsgSenderCallback callback = (MsgSenderCallback) listener;
						if (callback.getSendState() == response.seq.intValue()) {
							// A null command is passed on as null, and a non-null command must be
							// a VerifyCommand.
							callback.onCommandResult((VerifyResponse) response, command != null ? (VerifyCommand)command : null);
						}
					}
				}
			}
		}
	}

	public void dispatchNotify(@NonNull NotifyMessage notify) {
		LogUtil.i("TransactionChannelLogic", "onReceiveNotify:" + notify);
		if (eventListeners.size() > 0) {
			List<TransactionEventListener> lists = null;
			synchronized (TransactionChannel.class) {
				lists = new ArrayList<TransactionEventListener>(eventListeners);
			}
			// Notification types other than MessageEvent and SendMediaData are ignored.
			if (notify instanceof MessageEvent) {
				for (TransactionEventListener listener : lists) {
					if (listener instanceof MessageReceiveListener) {
						MessageReceiveListener eventListener = (MessageReceiveListener) listener;
						// The messages to remove go out first, and only when present;
						// onMessageEvent is called either way.
						if (((MessageEvent) notify).getUnconfirmedMessages() != null) {
							eventListener.onNeedDelete(((MessageEvent) notify).getUnconfirmedMessages());
						}
						eventListener.onMessageEvent((MessageEvent) notify);
					}
				}
			} else if (notify instanceof SendMediaData) {
				for (TransactionEventListener listener : lists) {
					if (listener instanceof SendMediaCallback) {
						SendMediaCallback eventListener = (SendMediaCallback) listener;
						// The current chat is read from MessageManager for each listener, and a
						// listener is served only if both its chat id and its chat type match.
						final long currentChatId = MessageManager.getInstance().getCurrentChatId();
						final int currentChatType = MessageManager.getInstance().getCurrentChatType();
						SendMediaData currentData = (SendMediaData) notify;
						final long chatId = eventListener.getChatId();
						final int chatType = eventListener.getChatType();
						if (currentChatId == chatId && currentChatType == chatType) {
							// For a matching listener, send types 1 to 5 end the whole dispatch
							// with return, so later listeners in the copy receive nothing. Any
							// other type moves on to the next listener.
							switch (currentData.getSendType()) {
							case 1:
								eventListener.onPrepare(currentData);
								return;
							case 2:
								eventListener.onSend(currentData);
								return;
							case 3:
								eventListener.onFailure(currentData);
								return;
							case 4:
								eventListener.onCancel(currentData);
								return;
							case 5:
								eventListener.onSuccess(currentData);
								return;
							default:
								break;
							}
						} else {
							// A listener bound to another chat only produces this log line, and
							// the loop continues.
							LogUtil.e("TransactionChannelLogic", "Debug:can not send msg to others.");
						}
					}
				}
			}

		}
	}

	public void addEventListener(TransactionEventListener listener) {
		synchronized (TransactionChannel.class) {
			// Removing first keeps at most one entry per listener, so adding the same listener
			// twice leaves one entry, moved to the end.
			removeEventListener(listener);
			eventListeners.add(listener);
		}
		LogUtil.i("TransactionChannelLogic", "addEventListener:" + listener);
	}

	public void addResponseListener(ResponseListener listener) {
		synchronized (TransactionChannel.class) {
			// This is the same remove-then-add step as addEventListener, so response listeners
			// stay unique too.
			removeResponseListener(listener);
			responseListeners.add(listener);
		}
		LogUtil.i("TransactionChannelLogic", "addResponseListener:" + listener);
	}

	/**
	 * These list changes take the same class lock as the copies made in dispatch.
	 */
	public void removeEventListener(TransactionEventListener listener) {
		synchronized (TransactionChannel.class) {
			if (eventListeners.contains(listener)) {
				eventListeners.remove(listener);
				LogUtil.i("TransactionChannelLogic", "removeEventListener:" + listener);
			}
		}
	}

	public void removeResponseListener(ResponseListener listener) {
		synchronized (TransactionChannel.class) {
			// contains is checked first so that removal is logged only when an entry was present.
			if (responseListeners.contains(listener)) {
				responseListeners.remove(listener);
				LogUtil.i("TransactionChannelLogic", "removeResponseListener:" + listener);
			}
		}
	}

	/**
	 * Empties both lists; copies already taken by a running dispatch still deliver to the old
	 * listeners.
	 */
	public void clearListeners() {
		responseListeners.clear();
		eventListeners.clear();
	}

}
