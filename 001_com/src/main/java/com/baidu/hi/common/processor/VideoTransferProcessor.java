/*
 * Uploads the video of a message and reports the outcome to the send flow. The constructor
 * registers this object as the request's callback and sets the default retry policy.
 * doInBackground then runs the request, and the upload reports back through onProgress and
 * onTransactionResult. Progress is passed on to FShareLogic under the message's key, and the
 * result code becomes sent status 4 or 6 before onSuccess is called.
 */
package com.baidu.hi.common.processor;

import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.utils.LogUtil;

/**
 * 视频消息的上传: uploads the video, then reports to the send transaction through onSuccess. A
 * finished upload leaves the message with sent status 4, a failed one with 6.
 */
public class VideoTransferProcessor extends AbstractTransferTask implements FShareProgressListener {

    private final TransferListener callback;
    private final TransferRequest sender;

    public VideoTransferProcessor(final TransferRequest sender, final TransferListener callback) {
        this.sender = sender;
        // The callback has to be registered before launch, because doInBackground only runs the
        // request and does not register anything.
        this.sender.setCallback(this);
        this.callback = callback;
        setRetryPolicy(new TransferRetryPolicy());
    }

    @Override
    public void onStart(String fid) {
        LogUtil.d("VideoTransferProcessor", "MsgSender::onStart--->fid=" + fid);
    }

    @Override
    public void onProgress(int percent) {
        // The file and key come from the message each time, so the progress is filed under that
        // message's share entry.
        ChatMessage2 chatInfo = sender.getChatHolder().getChatInformation();
        FShareFile file = chatInfo.getFileShare();
        FShareLogic.getInstance().onFileProgress(file, chatInfo.buildKeyString(), percent);
    }

    @Override
    public void onTransactionResult(TRANSACTION_CODE code, String fid) {
        LogUtil.d("VideoTransferProcessor", "MsgSender::onTransactionResult--->code=" + code + "|" + fid);
        BaseMessage holder = sender.getChatHolder();
        ChatMessage2 chatInfo = holder.getChatInformation();
        // Success, fast upload and already exist all count as uploaded, so for example FAST_UPLOAD
        // gives status 4 and any other code gives 6.
        boolean uploaded = code == TRANSACTION_CODE.SUCCESS || code == TRANSACTION_CODE.FAST_UPLOAD
                || code == TRANSACTION_CODE.ALREADY_EXIST;
        chatInfo.setSentStatus(uploaded ? 4 : 6);
        if (callback != null) {
            // onSuccess is called for both outcomes; the listener tells them apart by the sent
            // status set just above.
            callback.onSuccess(holder);
        }
    }

    @Override
    public String getFileKey() {
        // The same constant key is returned for every video upload.
        return "VideoTransferProcessor";
    }

    @Override
    protected Object doInBackground() {
        sender.execute();
        // No result object, since the outcome comes back through the callbacks.
        return null;
    }
}
