/*
 * start() uploads the MD5-named thumbnail by sending a new ChatMessage2 through
 * RelayImageUploadProcessor. It checks the processor's result directly and reports 1 or -1.
 * postStart() branches on VideoEntity.getNetworkType(): the pipeline continues at once, is
 * cancelled, or waits for the user's answer in a confirm dialog. The uploadTask field links
 * start() to cancel(), which forwards a cancel to the processor once start() has created it.
 */
package com.baidu.hi.video.element;

import android.widget.Toast;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.file.relayimage.request.RelayImageUploadRequest;
import com.baidu.hi.file.relayimage.result.RelayImageUploadResult;
import com.baidu.hi.file.relayimage.processor.RelayImageUploadProcessor;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.transfer.TransferListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.TransactionManager;

/**
 * Uploads the MD5-named thumbnail. In postStart it decides whether the pipeline continues,
 * depending on the network type.
 */
public class UploadSnapshotElement extends VideoElement {
    final ChatMessage2 chatMessage;
    private RelayImageUploadProcessor uploadTask;

    public UploadSnapshotElement(int index, ChatMessage2 chatMessage, ElementListener elementListener) {
        super(index, elementListener);
        this.chatMessage = chatMessage;
    }

    @Override
    public int start(TransferListener transferListener) {

        getListener().markStarted(getIndex());

        try {
            VideoEntity video = chatMessage.getVideoEntity();
            // The thumbnail message carries only the local file name, image type 5, the target and
            // the message type.
            ChatMessage2 thumbMessage = new ChatMessage2();
            thumbMessage.setLocalFileName(video.thumbMD5 + ".jpg");
            thumbMessage.setImageType(5);
            // Message types 2 and 6 target the group id, and all other types target the opposite
            // uid.
            thumbMessage.targetId = (chatMessage.msgType == 2 || chatMessage.msgType == 6) ?
                chatMessage.groupId : chatMessage.oppositeUid;
            thumbMessage.msgType = chatMessage.msgType;
            uploadTask = new RelayImageUploadProcessor(new RelayImageUploadRequest(Constant.VIDEO_THUMBNAIL_DIR + video.thumbMD5 + ".jpg", thumbMessage));
            // execute() hands back the result directly, so start() waits for it. Success needs a
            // non-null result whose chat information has uploadStatus 1.
            RelayImageUploadResult uploadResult = (RelayImageUploadResult) uploadTask.execute();
            if (uploadResult != null
                    && uploadResult.getChatInformation() != null
                    && uploadResult.getChatInformation().uploadStatus == 1) {
                getListener().markCompleted(getIndex());
                return 1;
            } else {
                getListener().markFailed(getIndex(), -1);
                LogUtil.e("DownloadUploadSnapshotElement", "video upload thumbnail response error");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            getListener().markFailed(getIndex(), -1);
            LogUtil.e("DownloadUploadSnapshotElement", "video upload thumbnail fail");
        }
        return -1;
    }

    @Override
    public int postStart(final TransferListener transferListener) {
        LogUtil.d("DownloadUploadSnapshotElement", "video upload upload thumb postStart()");
        int networkType = VideoEntity.getNetworkType();
        // For type 2 a toast is shown and the running cluster is cancelled, both on the main
        // thread.
        if (networkType == 2) {
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseBridgeActivity.getTopActivity(), R.string.video_network_not_available, Toast.LENGTH_LONG).show();
                    TransactionCluster cluster = TransactionManager.getInstance().getRunningTask(chatMessage.getOwnerId(), chatMessage.getChatType());
                    if (cluster != null) {
                        cluster.cancel();
                    }
                }
            });
        } else {
            // Type 0 continues immediately on the calling thread.
            if (networkType == 0) {
                TransactionCluster cluster = TransactionManager.getInstance().getRunningTask(chatMessage.getOwnerId(), chatMessage.getChatType());
                if (cluster != null) {
                    transferListener.proceed(cluster);
                }
            } else {
                // Any other type asks the user. postStart() returns 0 right away, and the choice
                // is applied later from the dialog callbacks.
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.getInstance().showConfirmDialog(BaseBridgeActivity.getTopActivity()
                                , HiApplication.context.getString(R.string.video_not_wifi_title)
                                , HiApplication.context.getString(R.string.video_not_wifi_upload_content)
                                , HiApplication.context.getString(R.string.video_not_wifi_cancel_text)
                                , HiApplication.context.getString(R.string.video_not_wifi_confirm_text), new DialogManager.DialogCallback() {
                                    @Override
                                    public boolean leftLogic() {
                                        // The cluster is looked up again when the user answers, so
                                        // nothing happens if no task is registered by then.
                                        TransactionCluster cluster = TransactionManager.getInstance().getRunningTask(chatMessage.getOwnerId(), chatMessage.getChatType());
                                        if (cluster != null) {
                                            cluster.cancel();
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean rightLogic() {
                                        // Confirming passes the cluster found at that moment to
                                        // transferListener.proceed.
                                        TransactionCluster cluster = TransactionManager.getInstance().getRunningTask(chatMessage.getOwnerId(), chatMessage.getChatType());
                                        if (cluster != null) {
                                            transferListener.proceed(cluster);
                                        }
                                        return true;
                                    }
                                });
                    }
                });
            }
        }
        return 0;
    }

    @Override
    public void cancel() {
        try {
            // There is nothing to cancel before start() has created the processor. Exceptions from
            // cancel() are printed and dropped.
            if (uploadTask != null) {
                uploadTask.cancel();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
