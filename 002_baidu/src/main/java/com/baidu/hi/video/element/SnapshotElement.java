/*
 * Extracts one frame from the local video and saves it as a JPEG thumbnail. It records the
 * thumbnail's MD5 on the video entity and copies the file to a name built from that MD5. start()
 * reports the outcome as 2 or -1. postStart() hands the running transaction cluster for the
 * message's owner and chat type to the transfer listener when one exists.
 */
package com.baidu.hi.video.element;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.transfer.TransferListener;
import com.baidu.hi.utils.FileHelper;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.TransactionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapshotElement extends VideoElement {

    private final ChatMessage2 chatMessage;

    public SnapshotElement(int index, ChatMessage2 chatMessage, ElementListener elementListener) {
        super(index, elementListener);
        this.chatMessage = chatMessage;
    }

    /**
     * 根据视频文件截取视频帧
     *
     * @param video 视频信息
     */
    @SuppressLint("NewApi")
    private boolean extractVideoThumbnail(VideoEntity video) {
        LogUtil.d("DownloadProduceSnapshotElement", "e_xvt| u- exactVideoThumbnail");
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.originPath);
            // A negative time lets the retriever return any frame it considers representative. A
            // failure leaves b null, which makes the method return false.
            b = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ignore) {
        } finally {
            try {
                // Any exception from release() is ignored, so the null check below alone decides
                // whether to go on.
                retriever.release();
            } catch (IOException | RuntimeException ignore) {
            }
        }
        if (b == null) {
            return false;
        }
        File f = new File(Constant.VIDEO_THUMBNAIL_DIR, FileHelper.getBaseName(video.originPath) + ".jpg");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            (b).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            LogUtil.e("", "Exception", e);
        }
        // These string paths append names directly to Constant.VIDEO_THUMBNAIL_DIR, so they name
        // the file written above only if that directory string ends with a separator.
        video.thumbMD5 = FileHelper.computeMd5(Constant.VIDEO_THUMBNAIL_DIR + FileHelper.getBaseName(video.originPath) + ".jpg");
        // The result of copying to the MD5-named file decides success, and that is the path the
        // thumbnail upload step later builds from thumbMD5.
        return FileUtil.copyFile(Constant.VIDEO_THUMBNAIL_DIR + FileHelper.getBaseName(video.originPath) + ".jpg",
            Constant.VIDEO_THUMBNAIL_DIR + video.thumbMD5 + ".jpg");
    }

    @Override
    public int start(TransferListener transferListener) {
        getListener().markStarted(getIndex());
        if (extractVideoThumbnail(chatMessage.getVideoEntity())) {
            getListener().markCompleted(getIndex());
            return 2;
        } else {
            getListener().markFailed(getIndex(), -1);
            return -1;
        }
    }

    @Override
    public int postStart(TransferListener transferListener) {
        TransactionCluster cluster = TransactionManager.getInstance().getRunningTask(chatMessage.getOwnerId(), chatMessage.getChatType());
        if (cluster != null) {
            transferListener.proceed(cluster);
        }
        return 0;
    }

    @Override
    public void cancel() {

    }
}
