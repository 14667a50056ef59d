/*
 * Uploads the compressed video for the message's running transaction cluster as one pipeline step.
 * start() uses the network type and the cluster's resumable flag to fail, defer or run a
 * VideoMultipartUpload. The inner listener writes mResult from the transaction result and posts
 * progress events. postStart() removes the compressed file only when mResult is 1, and cancel()
 * reaches the upload through the transferTask field.
 */
package com.baidu.hi.video.element;

import android.widget.Toast;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.qr.R;
import com.baidu.hi.transfer.TransferListener;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.TransactionManager;
import com.baidu.hi.video.download.VideoMultipartUpload;
import com.baidu.hi.video.otto.OnVideoEvent;

import java.io.File;

public class UploadVideoElement extends VideoElement{

    private final ChatMessage2 chatMessage;
    private VideoMultipartUpload transferTask = null;
    /**
     * The codes are 1 for success, 3 for a missing compressed file, -1 for other failures and 4
     * when the step is deferred to the transfer listener.
     */
    int mResult;

    public UploadVideoElement(int index, ChatMessage2 chatMessage, ElementListener elementListener) {
        super(index, elementListener);
        this.chatMessage = chatMessage;
    }

    @Override
    public int start(TransferListener transferListener) {
        TransactionCluster cluster = TransactionManager.getInstance().getRunningTask(chatMessage.getOwnerId(), chatMessage.getChatType());
        // Without a running cluster the step returns -1 without any listener callback.
        if(cluster == null){
            return -1;
        }
        int currentNetworkType = VideoEntity.getNetworkType();
        if (currentNetworkType == 2) {
            getListener().markStarted(getIndex());
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseBridgeActivity.getTopActivity(), R.string.video_network_not_available, Toast.LENGTH_LONG).show();
                }
            });
            getListener().markFailed(getIndex(), -1);
            mResult = -1;
        } else if(currentNetworkType != 0 && !cluster.isResumable()) {
            cluster.setResumable(true);
            transferListener.proceed(cluster);
            mResult = 4;
        } else {
            getListener().markStarted(getIndex());
            cluster.setResumable(false);
            // Message types 2 and 6 pass the group id, and other types pass the sender uid.
            long start = (chatMessage.msgType == 2
                    || chatMessage.msgType == 6) ? chatMessage.getGroupId() : chatMessage.getSenderUid();
            transferTask = new VideoMultipartUpload(chatMessage.getVideoEntity().compressedPath, start
                    , chatMessage.getChatType(), chatMessage.getVideoEntity());
            transferTask.addListener(new TransferProgressListener(chatMessage.getChatId(), chatMessage.getOwnerId(), chatMessage.getChatType()));
            transferTask.run();
            // mResult is read as soon as run() returns, so the listener must have set it by then.
            if (mResult == 1) {
                getListener().markCompleted(getIndex());
            } else if (mResult == 3) {
                getListener().markFailed(getIndex(), 3);
            } else {
                getListener().markFailed(getIndex(), -1);
            }
        }
        return mResult;
    }

    @Override
    public int postStart(TransferListener transferListener) {
        //压缩文件删除
        if(mResult == 1){
            // After a deferred or failed start(), mResult is not 1 and the file stays.
            File file = new File(chatMessage.getVideoEntity().compressedPath);
            if(file.exists()){
                file.delete();
            }
        }

        return 0;
    }

    @Override
    public void cancel() {
        // No effect until start() has created the upload.
        if (transferTask != null) {
            transferTask.setCancelled(true);
            transferTask.cancelTransaction();
        }
    }

    /**
     * 消息状态监听
     */
    private class TransferProgressListener implements FShareProgressListener {
        final long ownerUid;
        final long chatId;
        final int msgType;

        TransferProgressListener(long chatId, long ownerUid, int msgType) {
            this.chatId = chatId;
            this.ownerUid = ownerUid;
            this.msgType = msgType;
        }

        public void onStart(String uuid) {
        }

        public void onTransactionResult(TRANSACTION_CODE transactionCode, String targetPath) {
            if (transactionCode == TRANSACTION_CODE.SUCCESS) {
                mResult = 1;
            } else if (transactionCode == TRANSACTION_CODE.COMPRESSED_FILE_NOT_EXSIT) {
                mResult = 3;
            } else {
                mResult = -1;
            }
        }

        public void onProgress(int factProgress) {
            // Progress events carry the chat id, the owner id, the chat type and the constant 1,
            // as in the download step.
            OnVideoEvent event = new OnVideoEvent(chatId, ownerUid, msgType,
                1, factProgress);
            HiApplication.getInstance().postEvent(event);
        }
    }
}
