/*
 * Uploads a video message in four ordered steps run by the base cluster: take a snapshot, compress
 * the video, upload the snapshot, upload the video. Element callbacks post OnVideoEvent updates
 * and notify an optional VideoListener, and certain failure codes restart the sequence through
 * resumeFrom. When the last step succeeds, the cluster saves itself, deletes the temporary file
 * and removes itself from the TransactionManager's running table.
 */
package com.baidu.hi.video.download;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.video.element.SnapshotElement;
import com.baidu.hi.video.element.UploadCompressVideoElement;
import com.baidu.hi.video.element.UploadSnapshotElement;
import com.baidu.hi.video.element.UploadVideoElement;
import com.baidu.hi.video.listener.VideoListener;
import com.baidu.hi.video.otto.OnVideoEvent;
import com.baidu.hi.video.transaction.TransactionClusterDao;

import java.io.File;

public class UploadCluster extends TransactionCluster {

    private VideoEntity videoEntity;

    private VideoListener uploadListener;

    public UploadCluster(final ChatMessage2 msgInfo) {
        super(msgInfo);
        // Priority and videoEntity are assigned only after the base constructor has already built
        // the four elements.
        this.priority = 4;
        this.videoEntity = this.chatMessage.getVideoEntity();
    }

    @Override
    public String getVideoKey() {
        if (videoEntity == null) {
            return "";
        }

        return this.videoEntity.getKey();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void initElements(final boolean self) {
        // The index passed to each element matches its position in the list, and the mark methods
        // switch on that index; the self flag is not used here.
        SnapshotElement snapshotE = new SnapshotElement(
                0, this.chatMessage, this);
        addElement(snapshotE);

        UploadCompressVideoElement upc = new UploadCompressVideoElement(1,
                this.chatMessage, this);
        addElement(upc);

        UploadSnapshotElement uploadSnapshotE = new UploadSnapshotElement(
                2, this.chatMessage, this);
        addElement(uploadSnapshotE);

        UploadVideoElement uploadVideoE = new UploadVideoElement(3,
                this.chatMessage, this);
        addElement(uploadVideoE);
    }

    @Override
    public void markStarted(int index) {
        // All four steps post the same status-0 event when they start.
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                HiApplication.getInstance().postEvent(new OnVideoEvent(this.chatMessage.getChatId(),
                        this.chatMessage.getMsgId(), this.chatMessage.getChatType(),
                        0, null));
                break;
            default:
                break;
        }

        LogUtil.D("UploadTransactionCluster",
                "e_sat| u- index=" + index + " tc=" + this.hashCode());
    }

    @Override
    public void markCompleted(int index) {
        // Index 2, the snapshot upload, does not notify the listener on completion; indices 0, 1
        // and 3 call onUpdated.
        switch (index) {
            case 0:
            case 1:
            case 3:

                if (this.uploadListener != null) {
                    this.uploadListener.onUpdated(this.chatMessage);
                }

                break;
            default:
                break;
        }

        LogUtil.D("UploadTransactionCluster",
                "e_fin| u- index=" + index + " tc=" + this.hashCode());
    }

    @Override
    public void markFailed(int index, int code) {
        // check if resumable
        switch (index) {
            // Retries run synchronously inside this callback, so the whole sequence repeats before
            // control returns here and onDeleted below is called.
            case 2:
                if (code == 1301) {
                    // run the cluster again from the first element
                    resumeFrom(0);

                }
                break;
            case 3:
                // Code 1401 on the video upload restarts from index 1, skipping the snapshot step,
                // the same point the base loop uses for result 3 from an UploadVideoElement.
                if (code == 1401) {
                    resumeFrom(1);
                }
                break;
            default:
                break;
        }

        // The listener gets onDeleted for every failure, including ones retried above.
        if (this.uploadListener != null) {
            this.uploadListener.onDeleted(this.chatMessage);
        }

        LogUtil.E("UploadTransactionCluster",
                "e_evt| u- index=" + index + " code=" + code
                        + " tc=" + this.hashCode());
    }

    public void setUploadListener(VideoListener l) {
        this.uploadListener = l;
    }

    @Override
    public void onFinished() {
        TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());

        if (this.uploadListener != null) {
            this.uploadListener.onCreated(this.chatMessage);
        }

        VideoEntity ventity = chatMessage.getVideoEntity();
        // ventity must be non-null here; a null or empty tempPath skips the delete.
        if (!TextUtils.isEmpty(ventity.tempPath)) {
            // delete the local temporary file once the upload is done
            File img = new File(ventity.tempPath);
            if (img.exists()) {
                img.delete();
            }
        }

        // The cluster removes itself from the running table on success; DownloadCluster.onFinished
        // does not.
        TransactionManager.getInstance().removeRunningTask(this.chatMessage);
        LogUtil.D("UploadTransactionCluster", "tc_fin| u- ci="
                + this.chatMessage.getVideoEntity().toString() + " tc=" + this.hashCode());
    }

    @Override
    public void onCancelled() {
        TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());

        if (this.uploadListener != null) {
            this.uploadListener.onDeleted(this.chatMessage);
        }

        HiApplication.getInstance().postEvent(new OnVideoEvent(this.chatMessage.getChatId(),
                this.chatMessage.getMsgId(), this.chatMessage.getChatType(),
                0, null));

        LogUtil.D("UploadTransactionCluster",
                "tc_cel| u- cancel tc=" + this.hashCode());
    }

    @Override
    public void onFailed() {
        TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());

        HiApplication.getInstance().postEvent(new OnVideoEvent(this.chatMessage.getChatId(),
                this.chatMessage.getMsgId(), this.chatMessage.getChatType(),
                0, null));

        LogUtil.E("UploadTransactionCluster",
                "tc_fai| u- fail tc=" + this.hashCode());
    }

    @Override
    public void onElementFinished() {
        // The cluster row is saved after each step, with currentIndex already pointing at the next
        // one.
        TransactionClusterDao.getInstance().updateWithKey("msg_id", this, this.chatMessage.getMsgId());

        // Unlike DownloadCluster, an event is posted for every finished step.
        HiApplication.getInstance().postEvent(new OnVideoEvent(this.chatMessage.getChatId(),
                this.chatMessage.getMsgId(), this.chatMessage.getChatType(),
                0, null));

        LogUtil.D("UploadTransactionCluster",
                "tce_fin| u- finish tc=" + this.hashCode());
    }

    @Override
    public void setVideoJson(String videoJson) {
        // Null or empty input leaves the entity unchanged; the parsed entity changes getVideoKey
        // but not the message's entity that onFinished reads.
        if (!TextUtils.isEmpty(videoJson)) {
            this.videoEntity = VideoEntity.fromJson(videoJson);
        }
    }

}
