/*
 * Runs a video download as one pipeline step. start() builds a multipart download transaction from
 * the message's video entity and runs it. It then turns the result recorded by the inner progress
 * listener into a listener callback and a return code. The listener writes mResult in
 * onTransactionResult and posts progress events, and start() reads mResult as soon as run()
 * returns. cancel() reaches the same transaction through the downloadTransaction field, so it has
 * an effect only after downloadVideo() has created it.
 */
package com.baidu.hi.video.element;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.transfer.TransferListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.video.download.VideoDownloadMultiplePartTransaction;
import com.baidu.hi.video.otto.OnVideoEvent;

public class DownloadVideoElement extends VideoElement {

    private final ChatMessage2 chatMessage;
    private VideoDownloadMultiplePartTransaction downloadTransaction = null;
    private boolean isSelf;
    /**
     * Written by the progress listener: 1 for success, 2101 for an expired share and -1 otherwise.
     * It stays 0 until a result arrives.
     */
    int mResult;

    public DownloadVideoElement(int index, ChatMessage2 chatMessage, ElementListener elementListener, boolean isSelf) {
        super(index, elementListener);
        this.chatMessage = chatMessage;
        this.isSelf = isSelf;
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        LogUtil.d("DownloadVideoDownloadElement", "e_stw| d- downloadVideoElement");
        // Chat types 1 and 7 pass 0 here, and every other type passes the message's group id.
        long start = (chatMessage.getChatType() == 1 ||
            chatMessage.getChatType() == 7) ? 0 : chatMessage.getGroupId();
        String urlString = chatMessage.getVideoEntity().originalVideoUrl;
        String originMd5 = chatMessage.getVideoEntity().checksum;
        String otherUrlString = chatMessage.getVideoEntity().fid;
        long originDownload = chatMessage.getVideoEntity().videoSize;
        // The uid argument is the current account's uid when isSelf is set, otherwise the sender's
        // uid.
        downloadTransaction = new VideoDownloadMultiplePartTransaction(urlString, originMd5, otherUrlString
            , originDownload, start, chatMessage.getChatType(), isSelf ? AccountManager2.getInstance().getCurrentUid() : chatMessage.getSenderUid(), ""
            , chatMessage.getVideoEntity());
        downloadTransaction.addListener(new ShareProgressListener(chatMessage.getChatId(), chatMessage.getOwnerId(), chatMessage.getChatType()));
        downloadTransaction.run();
    }

    @Override
    public int start(TransferListener transferListener) {
        getListener().markStarted(getIndex());
        downloadVideo();

        // Codes other than 1 and 2101, including 0 when no result was reported, reach the listener
        // as -1, while the raw mResult is what gets returned.
        if (mResult == 1) {
            getListener().markCompleted(getIndex());
        } else if (mResult == 2101) {
            getListener().markFailed(getIndex(), 2101);
        } else {
            getListener().markFailed(getIndex(), -1);
        }

        return mResult;
    }

    @Override
    public int postStart(TransferListener transferListener) {
        return 0;
    }

    @Override
    public void cancel() {
        // Does nothing if start() has not yet created the transaction.
        if (downloadTransaction != null) {
            downloadTransaction.setCancelled(true);
            downloadTransaction.cancelTransaction();
        }
    }

    /**
     * 消息状态监听
     */
    private class ShareProgressListener implements FShareProgressListener {
        final long ownerUid;
        final long chatId;
        final int msgType;

        ShareProgressListener(long chatId, long ownerUid, int msgType) {
            this.chatId = chatId;
            this.ownerUid = ownerUid;
            this.msgType = msgType;
        }

        public void onStart(String targetPath) {
        }

        public void onTransactionResult(TRANSACTION_CODE transactionCode, String targetPath) {
            if (transactionCode == TRANSACTION_CODE.SUCCESS) {
                mResult = 1;
            } else if (transactionCode == TRANSACTION_CODE.SHARE_EXPIRATION){
                mResult = 2101;
            } else {
                mResult = -1;
            }
        }

        /**
         * Each progress value is posted as an OnVideoEvent carrying the chat id, the owner id, the
         * chat type (held in msgType) and the constant 1.
         */
        public void onProgress(int factProgress) {
            OnVideoEvent event = new OnVideoEvent(chatId, ownerUid, msgType,
                1, factProgress);
            HiApplication.getInstance().postEvent(event);
        }
    }
}
