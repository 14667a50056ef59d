/*
 * Runs a one-step video download for a chat message and reports its progress. The base cluster
 * drives a single DownloadVideoElement at index 0, whose callbacks land in the mark methods. The
 * cluster-level hooks save the cluster row keyed by msg_id and post an OnVideoEvent for the
 * message's chat. On success the event carries the downloaded file's local path and size, taken
 * from the message's video entity.
 */
package com.baidu.hi.video.download;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.logic.CallLogLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.video.element.DownloadVideoElement;
import com.baidu.hi.video.otto.OnVideoEvent;
import com.baidu.hi.video.transaction.TransactionClusterDao;

public class DownloadCluster extends TransactionCluster {
    private VideoEntity videoEntity;

    public DownloadCluster(final ChatMessage2 msgInfo) {
        super(msgInfo);
        // Set only after super() returns, so during initElements in the base constructor priority
        // and videoEntity still hold their defaults; initElements therefore reads only
        // chatMessage.
        this.priority = 1;
        this.videoEntity = this.chatMessage.getVideoEntity();
    }

    public DownloadCluster(final ChatMessage2 info, boolean isSelfMessage) {
        super(info, isSelfMessage);
        this.priority = 1;
        this.videoEntity = this.chatMessage.getVideoEntity();
    }

    @Override
    public String getVideoKey() {
        // videoEntity starts as the message's entity and can be replaced by setVideoJson; an empty
        // key is returned when neither supplied one.
        if (this.videoEntity == null) {
            return "";
        }

        return this.videoEntity.getKey();
    }

    @Override
    public void initElements(final boolean selfMessage) {
        // Index 0 is the only element, so the mark methods act only on case 0 and any other index
        // just falls through to logging.
        DownloadVideoElement download = new DownloadVideoElement(0, this.chatMessage, this,
                selfMessage);
        addElement(download);
    }

    @Override
    public void markStarted(int index) {
        switch (index) {
            case 0:
                HiApplication.getInstance().postEvent(new OnVideoEvent(this.chatMessage.getChatId(),
                        this.chatMessage.getMsgId(), this.chatMessage.getChatType(),
                        0, null));
                break;
            default:
                break;
        }

        LogUtil.d("DownloadTransactionCluster", "e_sat| d- index=" + index);
    }

    @Override
    public void markCompleted(int index) {
        switch (index) {
            case 0:
                // Reads the key from the message's own video entity rather than the videoEntity
                // field, so an entity set through setVideoJson is not the one reported here.
                CallLogLogic.onVideoDownloaded(this.chatMessage.getChatType(), this.chatMessage.getMsgId(),
                        this.chatMessage.getVideoEntity().getKey());
                break;
            default:
                break;
        }
    }

    @Override
    public void markFailed(int index, int code) {
        switch (index) {
            case 0:
                // The cluster row is saved whatever the code; only the posted status differs.
                TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());
                // Code 2101 maps to status 2 with the text "expiration"; every other code posts
                // status 0 with no text, the same status used for start, cancel and finish.
                if (code == 2101) {
                    HiApplication.getInstance().postEvent(new OnVideoEvent(chatMessage.getChatId(),
                            chatMessage.getMsgId(), chatMessage.getChatType(), 2,
                            "expiration"));
                } else {
                    HiApplication.getInstance().postEvent(new OnVideoEvent(chatMessage.getChatId(),
                            chatMessage.getMsgId(), chatMessage.getChatType(), 0,
                            null));
                }
                break;
            default:
                break;
        }

        LogUtil.e("DownloadTransactionCluster", "e_evt| d- index=" + index + ":code=" + code);
    }

    @Override
    public void onFinished() {
        TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());

        OnVideoEvent event = new OnVideoEvent(this.chatMessage.getChatId(),
                this.chatMessage.getMsgId(), this.chatMessage.getChatType(),
                0, null);
        // Only the finish event is given the path and size; every other event in this class is
        // built without them.
        event.videoPath = this.chatMessage.getVideoEntity().localPath;
        event.videoSize = this.chatMessage.getVideoEntity().videoSize;
        HiApplication.getInstance().postEvent(event);

        LogUtil.d("DownloadTransactionCluster",
                "tc_fin| d- ci=" + this.chatMessage.getVideoEntity().toString());
    }

    @Override
    public void onCancelled() {
        TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());

        HiApplication.getInstance().postEvent(new OnVideoEvent(this.chatMessage.getChatId(),
                this.chatMessage.getMsgId(), this.chatMessage.getChatType(),
                0, null));

        LogUtil.d("DownloadTransactionCluster", "tc_cel| d- cancel");
    }

    @Override
    public void onFailed() {
        TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());

        HiApplication.getInstance().postEvent(new OnVideoEvent(this.chatMessage.getChatId(),
                this.chatMessage.getMsgId(), this.chatMessage.getChatType(),
                0, null));

        LogUtil.e("DownloadTransactionCluster", "tc_fai| d- fail");
    }

    @Override
    public void onElementFinished() {
        // Unlike the upload cluster, finishing an element here only saves the cluster row and
        // posts no event.
        TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());

        LogUtil.d("DownloadTransactionCluster", "tce_fin| d-finish");
    }

    @Override
    public void setVideoJson(String videoJson) {
        // A null or empty string leaves the current entity in place; otherwise the parsed entity
        // replaces it and changes what getVideoKey returns.
        if (!TextUtils.isEmpty(videoJson)) {
            this.videoEntity = VideoEntity.fromJson(videoJson);
        }
    }

    @Override
    public int getType() {
        // Type 0 marks a download; UploadCluster returns 1.
        return 0;
    }

}
