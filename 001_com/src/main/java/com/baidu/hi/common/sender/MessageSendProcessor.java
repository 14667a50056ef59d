/*
 * Runs a MessageSendRequest as a retryable background job and turns server results into progress
 * reports on a TransferListener. doInBackground records the command's sequence number and sends
 * the request. Results for message commands come back through onFailure and onSuccess, which set
 * the send status on the chat message, store it in the request's holder and report 0 or 1.
 * onCommandResult handles the verify step before a temporary-session send: it reports 1 to resend
 * with a verify code, 4 after queueing the message and starting a verify-code download, and 0 to
 * abort.
 */
package com.baidu.hi.common.sender;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.MessageRequestCommand;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.processor.TransferListener;
import com.baidu.hi.common.request.RetryRequest;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.net2.RetryControl;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.VerifyCodeLoader;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * description: process message send result.
 */
public class MessageSendProcessor extends RetryRequest implements
        MsgSenderCallback, RetryControl.ResultListener {
    /**
     * The processor registers itself as the request's retry callback, so server results come back
     * through onFailure and onSuccess.
     */
    private final MessageSendRequest transaction;
    /**
     * May be null; each report is skipped when it is.
     */
    private final TransferListener callback;
    /**
     * Sequence number copied from the command when it is sent; getSendState returns 0 before that.
     */
    private int seq;
    private static final String TAG = "MsgSendProcessor";

    /**
     * The request must not be null, because this processor becomes its retry callback at once. The
     * policy allows one retry and uses Long.MAX_VALUE as its timeout.
     */
    public MessageSendProcessor(final MessageSendRequest request,
                                final TransferListener cb) {
        transaction = request;
        transaction.setRetryCallback(this);
        callback = cb;

        setTransferConfig(new MessageSendRetryPolicy());
    }

    @Override
    public void onFailure(final BaseCommand command, final StausCode code) {
        // Results for any other command type are only logged, with no status change and no report.
        if (!(command instanceof MessageRequestCommand)) {
            LogUtil.i(TAG, "command is invalid. " + command + "|" + code);
            return;
        }

        AppStateUtil.onSendFailure();
        LogUtil.d(TAG, "message send failure. " + code);
        final MessageRequestCommand messageCommand = (MessageRequestCommand) command;
        final ChatMessage2 chatMessage = messageCommand.getChatInformation();
        // Status 0 is set before the holder is updated, so the listener sees the message as
        // failed.
        chatMessage.setSendStatus(0);

        final BaseMessage msgHolder = transaction.getHolder();
        msgHolder.setChatInformation(chatMessage);
        if (callback != null) {
            callback.onProgressStart(msgHolder, 0);
        }

        // On a blocked-by-friend failure, a tip of type 18 is added to the chat given by the
        // contact uid and chat type. Chat types 2 and 6 get no tip.
        if (code == StausCode.BLACKED_BY_FRIEND) {
            final int chatType = chatMessage.getChatType();
            if (chatType == 2 || chatType == 6) {
                // 群组里黑名单不做提示
            } else {
                final long chatId = chatMessage.getContactUid();
                final MessageManager mgr = MessageManager.getInstance();
                mgr.addTipMessage(chatId, chatType, 18, 0L);
            }
        }
    }

    @Override
    public void onSuccess(final BaseCommand command, final StausCode code,
            final long messageId, final long timestamp, final int replyId) {
        if (!(command instanceof MessageRequestCommand)) {
            LogUtil.i(TAG, "command is invalid. " + command);
            return;
        }

        AppStateUtil.onSendSuccess();
        LogUtil.d(TAG, "message send complete. " + timestamp + "|" + messageId + "|" + replyId);

        final MessageRequestCommand messageCommand = (MessageRequestCommand) command;
        final ChatMessage2 chatMessage = messageCommand.getChatInformation();
        chatMessage.setSendStatus(1);

        // Server time and id are kept only when positive, so a 0 leaves the local values in place.
        // replyId is always overwritten, even with 0.
        if (timestamp > 0L) {
            chatMessage.setServerTime(timestamp);
        }
        if (messageId > 0L) {
            chatMessage.setServerMsgId(messageId);
        }
        chatMessage.replyId = replyId;

        final BaseMessage msgHolder = transaction.getHolder();
        msgHolder.setChatInformation(chatMessage);
        if (callback != null) {
            callback.onProgressStart(msgHolder, 1);
        }
    }

    @Override
    public void onCommandResult(@NonNull final VerifyResponse response, final VerifyCommand command) {
        // The response is checked for null despite its annotation. A null response or command
        // reports code 0 with no holder and no response.
        if (response == null) {
            LogUtil.e(TAG, "VerifyResponse is null.");
            if (callback != null) {
                callback.onUploadResult(null, null, 0);
            }
            return;
        }
        LogUtil.d(TAG, "VerifyResponse: " + response.toString());

        if (command == null) {
            LogUtil.e(TAG, "VerifyCommand is null.");
            if (callback != null) {
                callback.onUploadResult(null, null, 0);
            }
            return;
        }
        LogUtil.d(TAG, "VerifyCommand: " + command.toString());

        // Only temporary-session verify commands are handled; any other verify type returns
        // without a callback.
        if (command.verifyType == VerifyCodeType.VerifyCodeTmpSession) {
            // A non-empty verify code means the message can be resent now, so code 1 carries the
            // holder and the response.
            if (!TextUtils.isEmpty(response.vCode)) {
                // received verify code, resend verify command.
                LogUtil.d(TAG, "start send tmsg_request to server...");
                final BaseMessage msgHolder = transaction.getHolder();
                if (callback != null) {
                    callback.onUploadResult(msgHolder, response, 1);
                }
            } else {
                // need download video resource, wait for resource callback.
                if (!StringUtils2.isNull(response.vUrl)) {
                    LogUtil.d(TAG, "start download vr...");
                    ChatMessage2 chatMessage2 = transaction.getHolder().getChatInformation();
                    if (chatMessage2 == null) {
                        LogUtil.e(TAG, "ChatInformation is null.");
                        if (callback != null) {
                            callback.onUploadResult(null, null, 0);
                        }
                        return;
                    }
                    // The message is put on the retry queue before the download starts; put waits
                    // while the queue has no room.
                    LinkedBlockingQueue<ChatMessage2> retryQueue = MessageManager.getInstance().getRetryQueue();
                    try {
                        retryQueue.put(chatMessage2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    VerifyCodeLoader.getInstance().downloadVerifyCode(response.vUrl, false);
                    if (callback != null) {
                        callback.onUploadResult(null, response, 4);
                    }
                } else {
                    // no v_url, abort.
                    LogUtil.w(TAG, "v_url missing!");
                    if (callback != null) {
                        callback.onUploadResult(null, null, 0);
                    }
                }
            }
        }
    }

    @Override
    public String getFileKey() {
        return TAG;
    }

    @Override
    protected Object doInBackground() {
        return buildSendResult();
    }

    @Override
    public int getSendState() {
        return seq;
    }

    /**
     * Always returns null; the outcome is reported through onFailure and onSuccess instead.
     */
    protected MessageSendResult buildSendResult() {
        // seq is read before send, so getSendState already gives it while the request is in
        // flight.
        seq = transaction.getCommand().seq;
        transaction.send();
        return null;
    }
}
