/*
 * Uploads an image for a chat message and passes progress and the uploaded record to a
 * TransferListener. Uploader progress is rescaled by progressRatio so that two uploads share one
 * scale. When isFullImage is true, a percent p becomes p·ratio; otherwise it becomes p +
 * ratio·(100 − p). The sender must be an ImageTransferRequest whenever a listener is set, because
 * both callbacks cast it to that type.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.callback.ImageUploadListener;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MediaPathUtil;

public class MsgImgTransferProcessor extends AbstractTransferTask implements
        ImageUploadListener {

    /**
     * This default applies when sizes are not measured. With 0.8, a full-image percent of 50
     * reports 40, and another upload at 50 reports 50 + 0.8·50 = 90.
     */
    private float progressRatio = 0.8f;

    private final TransferListener callback;
    private final TransferRequest sender;

    public MsgImgTransferProcessor(final TransferRequest sender, final TransferListener callback) {
        this(sender, callback, false);
    }

    public MsgImgTransferProcessor(final TransferRequest sender, final TransferListener callback,
            boolean hasBigImg) {
        this.sender = sender;
        this.sender.setCallback(this);
        this.callback = callback;
        setRetryPolicy(new TransferRetryPolicy());
        if (hasBigImg) {
            ChatMessage2 chatInfo = sender.getChatHolder().getChatInformation();
            long thumbLen = FileUtil3.getFileSize(MediaPathUtil.getThumbFile(chatInfo.getRemoteUrl()));
            long thumb2Len = FileUtil3.getFileSize(MediaPathUtil.getImageFile(chatInfo
                    .getLocalFileName()));
            // If either file measures 0 bytes, the default 0.8 stays in place.
            if (thumbLen == 0 || thumb2Len == 0) {
                // --- 不处理了
            } else {
                // Example: a 20 KB thumbnail and an 80 KB image give 20 / 100 = 0.2.
                progressRatio = (float) thumbLen / (thumbLen + thumb2Len);
                LogUtil.d("MsgImgTransferProcessor",
                        "MsgSender::largeImgStartProgress: " + progressRatio);
            }
        }
    }

    @Override
    public void onUploadError(int progress, String text) {
        LogUtil.d("MsgImgTransferProcessor", "MsgSender::progressUpdate: " + progress + "|" + text);
        if (callback != null
                && sender.getChatHolder().getChatInformation().getMessageKind() == 3) {
            if (progressRatio != 0) {
                if (((ImageTransferRequest) sender).isFullImage()) {
                    progress = (int) (progress * progressRatio);
                } else {
                    progress = (int) (progress + (progressRatio * (100 - progress)));
                }
            }
            callback.uploadImageProgress(progress, text);
        }
    }

    @Override
    public void onUploadMessage(ChatMessage2 chatInfo) {
        BaseMessage chatHolder = sender.getChatHolder();
        chatHolder.setChatInformation(chatInfo);
        // The record is read back from the holder after being set, so the log and the listener see
        // what the holder now holds.
        chatInfo = chatHolder.getChatInformation();
        LogUtil.d("MsgImgTransferProcessor", "MsgSender::uploadImage: " + chatInfo.toString());
        if (callback != null) {
            boolean isFullImg = ((ImageTransferRequest) sender).isFullImage();
            callback.onUploadFlag(chatHolder, isFullImg);
        }
    }

    @Override
    public String getFileKey() {
        return "MsgImgTransferProcessor";
    }

    @Override
    protected Object doInBackground() {
        return createTransaction();
    }

    protected TransferResult createTransaction() {
        sender.execute();
        return null;
    }

}
