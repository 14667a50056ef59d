/*
 * Drives one outgoing chat message from creation to its final status. execute() builds the row,
 * inserts it into the table chosen by message type, and then either sends it at once or first
 * launches a transfer step picked by the message's class. Transfer and send processors get this
 * object as their listener. Each callback either moves on to sendMessage or ends in
 * updateMsgStatusSuccess or updateMsgStatusFailure, which persist the status, sync the
 * conversation, notify the listener or post a UI event, report metrics and unregister the sender.
 * execute() dereferences the chatMessage field, so setChatMessage must be called first, and
 * waitLatch ties execute() to cancelAll().
 */
package com.baidu.hi.common.sender;

import android.content.ContentValues;
import android.text.TextUtils;

import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.message.BosFileMessage;
import com.baidu.hi.common.message.ImageFileMessageBuilder;
import com.baidu.hi.common.message.ImageMessage;
import com.baidu.hi.common.message.ShareMessageBuilder;
import com.baidu.hi.common.message.ThumbnailMessage;
import com.baidu.hi.common.message.TodoMessageBuilder;
import com.baidu.hi.common.message.VideoMessageBuilder;
import com.baidu.hi.common.transaction.BaseTransaction;
import com.baidu.hi.common.transaction.TransactionCallback;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.common.processor.AbstractTransferTask;
import com.baidu.hi.common.processor.ImageTransferRequest;
import com.baidu.hi.common.processor.MsgBosFileTransferHandler;
import com.baidu.hi.common.processor.MsgBosFileTransferProcessor;
import com.baidu.hi.common.processor.MsgCreateTodoProcessor;
import com.baidu.hi.common.processor.MsgImgTransferProcessor;
import com.baidu.hi.common.processor.TodoTaskTransaction;
import com.baidu.hi.common.processor.TransferListener;
import com.baidu.hi.common.processor.VideoTransferProcessor;
import com.baidu.hi.common.processor.VideoTransferRequest;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.logic.ConversationSyncLogic;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.LocalLogForwarder;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MsgSenderReport;
import com.baidu.hi.utils.UIEvent;

import java.util.concurrent.CountDownLatch;

/**
 * 消息发送流程（Transaction）
 */
public class MsgSenderTransaction extends BaseTransaction implements TransferListener {

    private static final String TAG = "MsgSenderTransaction";

    /**
     * The message being sent. execute() attaches the inserted row and the new chat information to
     * it, and every later callback works on that same object through its message argument.
     */
    private BaseMessage chatMessage;

    /**
     * Optional. When it is null, each notification falls back to a UIEvent post instead of a
     * callback. getCallback() also returns it.
     */
    ImageUploadCallback listener;

    /**
     * Created once per execute(); cancelAll() blocks on it until execute() has dispatched the
     * send or transfer step.
     */
    CountDownLatch waitLatch;

    /**
     * Holds no state of its own. The caller supplies the message and listener through
     * setChatMessage and setListener.
     */
    MsgSenderTransaction() {
    }

    /**
     * 插入数据到本地
     *
     * @return 消息id
     */
    long insertNewMessage(MessageChat message) {
        LogUtil.d(TAG, "1. insertNewMessage " + message.toString());

        long messageId;
        // Routes by message type: 2 goes through GroupMessageDBUtil, 6 through TopicMessageDBUtil,
        // and any other type through MessageDao. execute() treats a returned -1 as an insert
        // failure.
        switch (message.getMsgType()) {
            case 2:
                messageId = GroupMessageDBUtil.getInstance().insertEntity(message);
                break;
            case 6:
                messageId = TopicMessageDBUtil.getInstance().insertEntity(message);
                break;
            default:
                messageId = MessageDao.getInstance().insertEntity(message);
                break;
        }
        return messageId;
    }

    /**
     * 更新本地消息数据
     *
     * @param messageId 本地消息id
     * @param msgType   消息类型
     * @param value     要更新的字段
     * @return true：成功 false：失败
     */
    private boolean updateDatabase(long messageId, int msgType, ContentValues value) {
        boolean result;
        // Uses the same type routing as insertNewMessage, so the row is updated in the table it
        // was inserted into. In this class only onFailure looks at the returned boolean.
        switch (msgType) {
            case 2:
                result = GroupMessageDBUtil.getInstance().updateById(messageId, value);
                break;
            case 6:
                result = TopicMessageDBUtil.getInstance().updateById(messageId, value);
                break;
            default:
                result = MessageDao.getInstance().updateById(messageId, value);
                break;
        }
        return result;
    }

    /**
     * 启动文件传输流程
     *
     * @param message 文件传输的消息对象
     */
    void startFileTransfer(BaseMessage message) {
        // Starts the wait phase. The transfer callbacks end it with markWaitEnd().
        message.markWaitStart();

        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "startFileTransfer: " + chatMessage.toString());
        AbstractTransferTask transferTask = null;
        // The first matching instanceof branch wins, so a message that matches several of these
        // classes takes the earliest one.
        if (message instanceof ThumbnailMessage) {
            transferTask = new MsgImgTransferProcessor(new ImageTransferRequest(message), this);
        } else if (message instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message;
            // Compression runs inline before any upload. A null result, or a result code other
            // than 1, fails the message with status 6 and stops; so does finishCompress returning
            // false.
            if (imageMessage.isNeedCompress()) {
                final String originPath = imageMessage.getThumbName();
                final String srcPath = imageMessage.getSrcPath();
                final String thumbName = imageMessage.getThumbName();
                final boolean sendRawImage = imageMessage.isFullImage();
                final long rawImageSize = imageMessage.getFullImageSize();

                LogUtil.d(TAG, "MsgSender::compress lager file: " + thumbName + "|" + rawImageSize);
                CompressResult result = FileUtil2.compressImage(srcPath, thumbName, sendRawImage, rawImageSize);
                if (result == null || result.result != 1) {
                    LogUtil.e(TAG, "MsgSender::compress lager fail: "
                            + (result == null ? "null" : result.result) + "|" + srcPath);
                    updateMsgStatusFailure(message, 6);
                    return;
                }

                if (!imageMessage.finishCompress(result)) {
                    LogUtil.e(TAG, "MsgSender::handle over lager compress fail.");
                    updateMsgStatusFailure(message, 6);
                    return;
                }

                // Lets the listener show the thumbnail before the upload, using the path read
                // before compression finished.
                if (listener != null) {
                    listener.uploadImageThumbnail(message, originPath);
                }
            }

            // A full-size image skips the regular image processor below and uploads through
            // startUploadFullImage instead.
            if (imageMessage.isFullImage()) {
                startUploadFullImage(message);
                return;
            }
            transferTask = new MsgImgTransferProcessor(new ImageTransferRequest(message, false), this);
        } else if (message instanceof BosFileMessage) {
            transferTask = new MsgBosFileTransferProcessor(new MsgBosFileTransferHandler(message), this);
        } else if (message instanceof TodoMessageBuilder) {
            transferTask = new MsgCreateTodoProcessor(new TodoTaskTransaction(message,
                    ((TodoMessageBuilder) message).getTask()), this);
        } else if (message instanceof VideoMessageBuilder) {
            transferTask = new VideoTransferProcessor(new VideoTransferRequest(message), this);
        } else if (message instanceof ImageFileMessageBuilder) {
            transferTask = new MsgImgTransferProcessor(new ImageTransferRequest(message, false), this);
        }

        // If no class matched, no transfer is launched and no status is written; only an error is
        // logged.
        if (transferTask != null) {
            transferTask.launch();
        } else {
            LogUtil.e(TAG, "Are you sure this msg need transmit file? ");
        }
    }

    /**
     * 发送消息逻辑（预编号和tmsg协议分支）
     */
    void sendMessage(BaseMessage message) {
        // Checked before any timing mark, so a cancelled transaction leaves the message untouched
        // and sends nothing.
        if (isCancelled()) {
            final ChatMessage2 chatInfo = message.getChatInformation();
            LogUtil.i(TAG, "[warning]sendMessage cancelled. " + chatInfo.toString());
            return;
        }
        message.markUploadStart();

        long uid = message.getSenderId();
        long receiverId = message.getReceiverId();
        int chatType = message.getChatType();
        ChatMessage2 chatMessage = message.getChatInformation();
        String clientMsgId = chatMessage.getFollowUidText();
        // For sender 10, receiver 20, chat type 1 and client id text abc, the trace reads
        // 10->20#chat_type=1#time=abc.
        AppStateUtil.addTrace("" + uid + "->" + receiverId + "#chat_type=" + chatType + "#time=" + clientMsgId);

        LogUtil.d(TAG, "3. sendMessage " + chatMessage.toString());
        // Offline-capable messages first go through the verify request in startSecurityVerify. All
        // others get a single send request built with offline set to false.
        boolean offline = message.isOfflineSupported();
        if (offline) {
            startSecurityVerify(message);
        } else {
            MessageSendProcessor processor = new MessageSendProcessor(new MessageSendRequest(
                    uid, receiverId, chatType, message, offline), this);
            processor.execute();
        }
    }

    /**
     * 获取服务器预编号信息
     */
    VerifyResponse startSecurityVerify(BaseMessage message) {
        long uid = message.getSenderId();
        long receiverId = message.getReceiverId();
        int chatType = message.getChatType();

        LogUtil.d(TAG, "start send security::verify...");
        MessageSendProcessor processor = new MessageSendProcessor(new MessageSendRequest(
                uid, receiverId, chatType, message), this);

        // Unlike the direct send path in sendMessage, this processor is registered as a response
        // listener on TransactionChannel before it executes.
        TransactionChannel.getInstance().addResponseListener(processor);
        processor.execute();

        // Always returns null. The outcome is handled by the VerifyResponse-taking callback
        // onUploadResult, not by this return value.
        return null;
    }

    /**
     * 更新网络发送消息成功后的信息状态
     */
    private void updateMsgStatusSuccess(BaseMessage message) {
        final ChatMessage2 chatInformation = message.getChatInformation();
        LogUtil.d(TAG, "5. updateMsgStatusSuccess " + chatInformation.toString());

        int msgType = chatInformation.getMsgType();
        long messageId = chatInformation.getMsgId();
        long secondaryMsgId = chatInformation.getSecondaryMsgId();
        long msgKeyOne = chatInformation.getMsgKeyOne();
        long messageFlag = chatInformation.messageFlag;
        int replyId = chatInformation.replyId;

        // sent_status 1 marks success, and the flag, secondary id and key from the chat
        // information are stored with it. A null or empty fromType is stored as an empty string.
        ContentValues values = new ContentValues();
        values.put("sent_status", 1);
        values.put("flag", messageFlag);
        values.put("s_msg_id_2", secondaryMsgId);
        values.put("msg_key_one", msgKeyOne);
        final String fromType = TextUtils.isEmpty(chatInformation.fromType)
                ? "" : chatInformation.fromType;
        values.put("from_type", fromType);
        // A negative replyId leaves receipt_unread_count alone. For example, replyId 3 stores 3,
        // while -1 writes nothing, here or in the in-memory row below.
        if (replyId >= 0) {
            values.put("receipt_unread_count", replyId);
        }

        if (message instanceof ThumbnailMessage) {
            final String thumbNailUrl = chatInformation.getThumbnailUrl();
            values.put("thumbnail_url", thumbNailUrl);
        }
        updateDatabase(messageId, msgType, values);

        // If the message kept no row object, the row is reloaded from the same table so the
        // in-memory copy can be updated and synced.
        MessageChat msgChat = message.getMessageChat();
        if (msgChat == null) {
            msgChat = loadMessage(chatInformation.getMsgId(), msgType);
            message.setMessageChat(msgChat);
        }
        msgChat.setSentStatus(1);
        msgChat.messageFlag = messageFlag;
        msgChat.setSecondaryMsgId(secondaryMsgId);
        msgChat.setMsgKeyOne(msgKeyOne);
        if (replyId >= 0) {
            msgChat.replyId = replyId;
        }
        message.setMessageChat(msgChat);

        ConversationSyncLogic.getInstance().processSendMessageSync(msgChat);

        // The listener gets the callback instead of the UI event, never both. Without a listener,
        // event 49 is posted with the local id cast to int.
        if (listener != null) {
            listener.onSendEnd(message);
        } else {
            UIEvent.getInstance().postEvent(49, (int) messageId, msgType, msgKeyOne, null);
        }
        message.markUploadEnd();

        reportMsgSendEvent(message, 1);
        // Unregisters from MsgSenderManager under this object's hashCode(); the failure path does
        // the same.
        MsgSenderManager.getInstance().removeSender(hashCode());
    }

    /**
     * 更新网络发送消息失败后的信息状态
     */
    void updateMsgStatusFailure(BaseMessage message, int status) {
        // Mirrors updateMsgStatusSuccess, but writes only the status, the flag and, for thumbnail
        // messages, the thumbnail URL, leaving server ids as they were. Status 6 comes from the
        // compression and pre-send transfer callbacks, and 0 from the verify and send callbacks.
        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "5. updateMsgStatusFailure " + chatMessage.toString());

        int msgType = chatMessage.getMsgType();
        long messageId = chatMessage.getMsgId();
        long messageFlag = chatMessage.messageFlag;

        ContentValues values = new ContentValues();
        values.put("sent_status", status);
        values.put("flag", messageFlag);

        if (message instanceof ThumbnailMessage) {
            final String thumbNailUrl = chatMessage.getThumbnailUrl();
            values.put("thumbnail_url", thumbNailUrl);
        }

        updateDatabase(messageId, msgType, values);

        MessageChat msgChat = message.getMessageChat();
        if (msgChat == null) {
            msgChat = loadMessage(chatMessage.getMsgId(), msgType);
            message.setMessageChat(msgChat);
        }
        msgChat.setSentStatus(status);
        msgChat.messageFlag = messageFlag;
        message.setMessageChat(msgChat);

        ConversationSyncLogic.getInstance().processSendMessageSync(msgChat);

        if (listener != null) {
            listener.onSendEnd(message);
        } else {
            // Event 50 is posted only when there is no listener.
            UIEvent.getInstance().postArgsEvent(50, (int) messageId, msgType);
        }
        message.markUploadEnd();

        reportMsgSendEvent(message, status);
        MsgSenderManager.getInstance().removeSender(hashCode());
    }

    /**
     * Uses the same type routing as insertNewMessage and casts the lookup result to MessageChat.
     */
    private MessageChat loadMessage(long messageId, int msgType) {
        MessageChat msgChat;
        switch (msgType) {
            case 2:
                msgChat = (MessageChat) GroupMessageDBUtil.getInstance().get(messageId);
                break;
            case 6:
                msgChat = (MessageChat) TopicMessageDBUtil.getInstance().get(messageId);
                break;
            default:
                msgChat = (MessageChat) MessageDao.getInstance().get(messageId);
                break;
        }
        return msgChat;
    }

    private void reportMsgSendEvent(BaseMessage message, int status) {
        if (message == null) {
            LogUtil.e(TAG, "reportMsgSendEvent message null.");
            return;
        }

        // Example: send 120, wait 30 and upload 50 give a total cost of 200. The total is always
        // logged, but only a status-1 report carries it.
        final long sendCost = message.getSendDuration();
        final long waitCost = message.getWaitDuration();
        final long uploadCost = message.getUploadDuration();
        final long totalCost = sendCost + waitCost + uploadCost;

        LogUtil.i(TAG, "SEND MESSAGE COST: " +
                sendCost + "|" + waitCost + "|" + uploadCost + "|" + totalCost);

        final ChatMessage2 chatMessage = message.getChatInformation();
        if (chatMessage == null) {
            LogUtil.e(TAG, "reportMsgSendEvent ChatInformation null.");
            return;
        }
        final long messageId = chatMessage.getMsgKeyOne();
        final String localMsgId = chatMessage.buildKeyString();
        final long chatId = chatMessage.getChatId();
        final int msgType = chatMessage.getMsgType();
        final String followUidText = chatMessage.getFollowUidText();
        final int reportType = getReportType(message);
        final boolean offlineSupported = message.isOfflineSupported();
        final int errCode = message.getStatus();

        MsgSenderReport report = null;
        // Status 1 builds a report of kind 6 with the server key and total cost. Status 6 builds
        // kind 7 with fail type 0, and status 0 builds kind 7 with fail type 1. Any other status
        // builds no report, so only the cost line is logged.
        switch (status) {
            case 1:
                report = new MsgSenderReport(6);
                report.setsBaseMsgId(messageId);
                report.setCost(String.valueOf(totalCost));
                break;
            case 6:
                report = new MsgSenderReport(7);
                report.setFailType(0);
                report.setFailMessage("");
                break;
            case 0:
                report = new MsgSenderReport(7);
                report.setFailType(1);
                report.setFailMessage("");
                break;
            default:
                break;
        }

        if (report != null) {
            report.setMsgKey(localMsgId);
            report.setChatId(chatId);
            report.setChatType(msgType);
            report.setFollowUidText(followUidText);
            report.setReportType(reportType);
            report.setOfflineSupported(offlineSupported);
            report.setErrCode(errCode);

            LogUtil.d(TAG, "===> send report event: " + report.toString());
            LocalLogForwarder.getInstance().addReport(report);
        }
    }

    private int getReportType(BaseMessage message) {
        // Maps the message kind to a report type, defaulting to 6; kind 18 keeps that default and
        // unlisted kinds give -1. Example: kind 2 gives 2 when isAutoSend() is true and 1
        // otherwise, and kind 28 gives 9 for IMAGE or SYS_IMAGE share content and 14 otherwise.
        int reportType = 6;

        boolean isShareToImg = message.isAutoSend();
        ChatMessage2 chatMessage = message.getChatInformation();
        int xlMsgType = chatMessage.getMessageKind();

        switch (xlMsgType) {
            case 2:
                if (isShareToImg) {
                    reportType = 2;
                } else {
                    reportType = 1;
                }
                break;
            case 3:
                reportType = 9;
                break;
            case 14:
                reportType = 13;
                break;
            case 18:
                // 保持默认上报类型
                break;
            case 28: {
                ShareMessage shareMessage = chatMessage.getShareMessage();
                if (shareMessage.getContentType() == ContentType.IMAGE
                        || shareMessage.getContentType() == ContentType.SYS_IMAGE) {
                    reportType = 9;
                } else {
                    reportType = 14;
                }
                break;
            }
            case 30: {
                int atType = chatMessage.getAtType();
                // At type 6 maps to 7; any other at type maps to 8.
                if (atType == 6) {
                    reportType = 7;
                } else {
                    reportType = 8;
                }
                break;
            }
            case 34:
                reportType = 5;
                break;
            case 36:
                reportType = 3;
                break;
            case 38:
                reportType = 11;
                break;
            case 46:
                reportType = 12;
                break;
            case 55:
            // Kinds 55 and 56 share report type 4.
            case 56:
                reportType = 4;
                break;
            default:
                LogUtil.e(TAG, "msg type not support! " + xlMsgType);
                reportType = -1;
                break;
        }
        return reportType;
    }

    /**
     * 图片上传结束后的处理
     */
    @Override
    public void onUploadFlag(BaseMessage message, boolean isSuccess) {
        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "uploadImageFinish: " + isSuccess + "|" + chatMessage.toString());
        // On success, transfer status 5 launches a second image upload with the extra true flag
        // and this object as listener; any other status fails the message with 6. An exception
        // from launch() is printed and swallowed, so no status is written.
        if (isSuccess) {
            int status = chatMessage.transferStatus;
            if (status == 5) {
                LogUtil.d(TAG, "start upload thumbnail...");
                MsgImgTransferProcessor msgImgTransferProcessor = new MsgImgTransferProcessor(
                        new ImageTransferRequest(message, false), this, true);
                try {
                    msgImgTransferProcessor.launch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                updateMsgStatusFailure(message, 6);
            }
        } else {
            // On the unsuccessful branch, transfer status 1 still continues to sendMessage. Any
            // other status fails the message with 6 and removes it from MsgSenderQueue.
            message.markWaitEnd();

            final int status = chatMessage.transferStatus;
            if (status == 1) {
                try {
                    sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                updateMsgStatusFailure(message, 6);
                try {
                    MsgSenderQueue.getInstance().onMessageRemoved(message, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 视频上传结束后的处理
     */
    @Override
    public void onSuccess(BaseMessage message) {
        message.markWaitEnd();

        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "uploadVideoFinish: " + chatMessage.toString());

        // Moves on to sendMessage only when the sent status is 4; otherwise the message fails with
        // 6.
        int status = chatMessage.getSentStatus();
        if (status == 4) {
            try {
                sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateMsgStatusFailure(message, 6);
        }
    }

    /**
     * 文件转发结束后的处理
     */
    @Override
    public void onFailure(BaseMessage message) {
        message.markWaitEnd();
        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "forwardFileFinish: " + chatMessage.toString());
        FShareFile fileShare = chatMessage.getFileShare();
        int status = chatMessage.getSentStatus();
        int msgType = chatMessage.getMsgType();
        long messageId = chatMessage.getMsgId();

        // Forward value 2 writes the current sent status and the share XML into msg_body, then
        // sends only if that update succeeds; if it fails, the callback ends without sending or
        // marking failure. Any other forward value fails the message with 6.
        if (fileShare.forward == 2) { //转发分享文件的消息
            ContentValues values = new ContentValues();
            values.put("sent_status", status);
            values.put("msg_body", fileShare.toXml());

            if (updateDatabase(messageId, msgType, values)) {
                try {
                    sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            updateMsgStatusFailure(message, 6);
        }
    }

    /**
     * 文件上传结束后的处理
     */
    @Override
    public void onElementFinish(BaseMessage message) {
        message.markWaitEnd();
        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "uploadFileFinish: " + chatMessage.toString());
        FShareFile shareFile = chatMessage.getFileShare();
        // FINISHED continues to sending. PENDING only removes the message from the queue without
        // writing a failure. Any other file status fails the message with 6 and then removes it.
        if (shareFile.fileStatus == FILE_STATUS.FINISHED) { //正常流程
            try {
                sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (shareFile.fileStatus == FILE_STATUS.PENDING) {
            LogUtil.d(TAG, "file transmit has been paused. ");
            try {
                MsgSenderQueue.getInstance().onMessageRemoved(message, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { //失败流程
            updateMsgStatusFailure(message, 6);
            try {
                MsgSenderQueue.getInstance().onMessageRemoved(message, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接受预编号服务器返回的结果
     */
    @Override
    public void onUploadResult(BaseMessage message, VerifyResponse verifyResponse, int status) {
        long uid = message.getSenderId();
        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "receivedVerifyResponse: " + status + "|" +
                (chatMessage != null ? chatMessage.toString() : "null"));
        // Three outcomes: no response fails the message with status 0; a response without a vCode
        // only logs and leaves the message as it is; a response with a vCode starts the second
        // send request, which carries that response.
        if (verifyResponse != null) {
            if (!TextUtils.isEmpty(verifyResponse.vCode)) {
                LogUtil.d(TAG, "start send tmsg_request...");
                MessageSendProcessor processor = new MessageSendProcessor(new MessageSendRequest(
                        uid, message, verifyResponse), this);
                try {
                    processor.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.w(TAG, "waiting for download verify code.");
            }
        } else {
            LogUtil.e(TAG, "msg send fail and waiting for retry.");
            updateMsgStatusFailure(message, 0);
        }
    }

    /**
     * 发送消息是否成功，成功更新发送成功状态，并结束本次发送流程
     * 失败更新失败状态结束，等待重试
     */
    @Override
    public void onProgressStart(BaseMessage message, int status) {
        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "receivedMsgResponse: " + status + "|" + chatMessage.toString());
        // Status 1 is the only success value; every other status fails the message with 0.
        if (status == 1) {
            updateMsgStatusSuccess(message);
        } else {
            updateMsgStatusFailure(message, 0);
        }
    }

    private boolean startUploadFullImage(BaseMessage message) {
        final ChatMessage2 chatMessage = message.getChatInformation();
        final String originPath = chatMessage.getOriginPath();
        final long fullImageSize = chatMessage.getFullImageSize();
        LogUtil.d(TAG, "startUploadFullImage: " + originPath + " | " + fullImageSize);

        // Launches the image processor with the request flag true and the extra constructor flag
        // true. startFileTransfer ignores the false this method returns.
        MsgImgTransferProcessor processor = new MsgImgTransferProcessor(
                new ImageTransferRequest(message, true), this, true);
        processor.launch();

        return false;
    }

    /**
     * 收到创建待办的结果
     */
    @Override
    public void onProgressUpdate(BaseMessage message, int status) {
        message.markWaitEnd();
        final ChatMessage2 chatMessage = message.getChatInformation();
        LogUtil.d(TAG, "receivedCreateTodoResponse: " + status + "|" + chatMessage.toString());
        // On status 1, the chat information's current body is saved to msg_body before the message
        // is sent. Any other status fails it with 6.
        if (status == 1) {
            long messageId = chatMessage.getMsgId();
            int msgType = chatMessage.getMsgType();
            String msgBody = chatMessage.getMsgBody();

            ContentValues values = new ContentValues();
            values.put("msg_body", msgBody);
            updateDatabase(messageId, msgType, values);

            try {
                sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateMsgStatusFailure(message, 6);
        }
    }

    /**
     * 执行消息发送流程
     */
    @Override
    protected int execute() {
        LogUtil.d(TAG, "====== 启动消息发送流程 ======");

        waitLatch = new CountDownLatch(1);
        try {
            chatMessage.markSendStart();

            MessageChat msgChat = chatMessage.buildMessage();
            // Return codes: 101 when no row object can be built, 102 when the insert returns -1,
            // 103 when no chat information can be built, and 200 once dispatch is done. The early
            // returns skip markSendEnd().
            if (msgChat == null) {
                LogUtil.e(TAG, "create MessageChat obj fail.");
                return 101;
            }

            long insertedId = insertNewMessage(msgChat);
            if (insertedId == -1) {
                LogUtil.e(TAG, "insert MessageChat to database fail. " + insertedId);
                return 102;
            }
            // The database id becomes the message id, so later updates and reloads find this row.
            msgChat.setMsgId(insertedId);
            chatMessage.setMessageChat(msgChat);

            // The conversation is synced with the new row before anything is sent, and again by
            // the success or failure update.
            ConversationSyncLogic.getInstance().processSendMessageSync(msgChat);

            // This local shadows the field of the same name: this.chatMessage is the BaseMessage,
            // while chatMessage here is the newly built ChatMessage2.
            ChatMessage2 chatMessage = this.chatMessage.buildChatInformation(msgChat, insertedId);
            if (chatMessage == null) {
                LogUtil.e(TAG, "create ChatInformation obj fail.");
                return 103;
            }
            this.chatMessage.setChatInformation(chatMessage);

            // Goes to the listener or posts event 54, never both.
            if (listener != null) {
                listener.onSendStart(this.chatMessage);
            } else {
                UIEvent.getInstance().postObjectEvent(54, chatMessage);
            }

            // For share messages that have a chat page, finishChatPage() runs before dispatch.
            if (this.chatMessage instanceof ShareMessageBuilder) {
                if (((ShareMessageBuilder) this.chatMessage).getChatPage() != null) {
                    ((ShareMessageBuilder) this.chatMessage).finishChatPage();
                }
            }

            boolean isFileTransfer = this.chatMessage.isNeedWaitingFileTransfer();
            // Messages that need a file transfer go through startFileTransfer and reach
            // sendMessage later from a transfer callback; all others are sent right away.
            if (!isFileTransfer) {
                sendMessage(this.chatMessage);
            } else {
                startFileTransfer(this.chatMessage);
            }

            this.chatMessage.markSendEnd();

            return 200;
        } finally {
            // Counted down on every path, including early returns and exceptions, so cancelAll
            // never waits indefinitely.
            waitLatch.countDown();
        }
    }

    /**
     * 参数检查
     */
    @Override
    protected boolean checkParameters() {
        boolean validFlag = false;
        // Valid only when a message is set and both its receiver id and chat type are above 0; a
        // zero or negative value for either fails the check.
        if (chatMessage != null
                && chatMessage.getReceiverId() > 0
                && chatMessage.getChatType() > 0) {
            validFlag = true;
        }
        return validFlag;
    }

    /**
     * 消息发送流程正常结束
     */
    @Override
    public void release() {
        // Only logs; no state is cleared.
        LogUtil.d(TAG, "terminateWorkFlow");
    }

    /**
     * 等待发送流程的结束
     */
    private boolean waitFinish() throws InterruptedException {
        // Returns at once if execute() never ran (the latch is null) or has already counted down;
        // otherwise it blocks until execute() does. It always returns true, and an interrupt
        // propagates as InterruptedException.
        if (waitLatch != null && waitLatch.getCount() > 0) {
            LogUtil.i(TAG, "WAITFINISH::start waiting finish: " + waitLatch.getCount());

            waitLatch.await();

            LogUtil.i(TAG, "WAITFINISH::end waiting finish: " + waitLatch.getCount());
        }
        return true;
    }

    @Override
    protected TransactionCallback getCallback() {
        return listener;
    }

    /**
     * 取消消息发送流程
     */
    @Override
    public void cancelAll() throws Exception {
        // Only waits for execute() to finish dispatching, then logs. The cancel check itself
        // happens through isCancelled() in sendMessage.
        boolean waitFlag = waitFinish();
        LogUtil.i(TAG, "WAITFINISH::cancelWorkFlow: " + waitFlag);
    }

    /**
     * 是否需要取消消息发送流程
     */
    @Override
    public boolean isSendCancelled() {
        // Delegates to isCancelled(), the same check sendMessage uses.
        return isCancelled();
    }

    public void setListener(ImageUploadCallback listener) {
        // Must be set before execute() for the start notification to reach the listener instead of
        // posting UI event 54.
        this.listener = listener;
    }

    public void setChatMessage(BaseMessage message) {
        chatMessage = message;
    }

    BaseMessage getChatMessage() {
        return chatMessage;
    }

    /**
     * 标识
     */
    @Override
    public String getTag() {
        // Returns the same string as TAG.
        return "MsgSenderTransaction";
    }

    @Override
    public String toString() {
        // Example: a message whose toString is M gives "MsgSenderTransaction {M} ".
        StringBuilder builder = new StringBuilder();
        builder.append(TAG).append(" {")
                .append(chatMessage)
                .append("} ");
        return builder.toString();
    }

    @Override
    public void uploadImageProgress(int progress, String thumbnail) {
        LogUtil.d(TAG, "uploadImageProgress: " + progress + "|" + thumbnail);
        // Forwards to the listener, or, when there is none, posts progress event 12350 with the
        // thumbnail and the progress value.
        if (listener != null) {
            listener.uploadImageProgress(progress, thumbnail);
        } else {
            UIEvent.getInstance().postProgressEvent(12350, thumbnail, progress);
        }
    }
}
