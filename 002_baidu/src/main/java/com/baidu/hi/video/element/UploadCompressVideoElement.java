/*
 * Prepares the file to upload as one pipeline step. start() rejects network type 2 and checks free
 * storage. compressVideo() then reuses the original, reuses an earlier compressed file whose MD5
 * still matches, or writes a new scaled MP4 and records its path, checksum and size on the video
 * entity. compressVideo() reports through mResult, which start() maps to a listener callback and
 * returns as 2 on success or -1 on failure. start() also publishes the running cluster in the
 * static TransactionManager.currentTask.
 */
package com.baidu.hi.video.element;

import android.text.TextUtils;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.transfer.TransferListener;
import com.baidu.hi.utils.FileHelper;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.video.download.TransactionCluster;
import com.baidu.hi.video.download.TransactionManager;
import com.d.a.i;

import java.io.File;
import java.util.Locale;

public class UploadCompressVideoElement extends VideoElement {

    private final ChatMessage2 chatMessage;
    private int mResult;

    public UploadCompressVideoElement(int index, ChatMessage2 chatMessage, ElementListener elementListener) {
        super(index, elementListener);

        this.chatMessage = chatMessage;
    }

    /**
     * 压缩视频
     *
     * @param video video
     */
    private void compressVideo(VideoEntity video) {
        // While TransactionCluster.enabled is set, compression is not attempted and the step
        // fails.
        if (TransactionCluster.enabled) {
            mResult = -1;
            return;
        }

        // 无需压缩的视频直接使用原文件
        if (video.sendOriginal == 1) {
            // The original file becomes the upload source and supplies the checksum, while
            // videoSize is left as it was.
            video.compressedPath = video.originPath;
            video.checksum = FileHelper.computeChecksum(video.originPath);
            LogUtil.d("DownloadCompressVideoElement", "video compress ignore");
            mResult = 1;
            return;
        }

        // 压缩视频已经存在，不进行压缩
        String lastCompressedVideo = video.compressedPath;
        // Reuse needs a non-empty path to an existing file and a stored MD5 equal to that file's
        // current MD5. In that case checksum and size keep their earlier values.
        if (!TextUtils.isEmpty(lastCompressedVideo)
            && (new File(lastCompressedVideo)).exists()
            && !TextUtils.isEmpty(video.compressedMd5)
            && video.compressedMd5.equals(FileHelper.computeMd5(video.compressedPath))) {
            LogUtil.d("DownloadCompressVideoElement", "video compress exist");
            mResult = 1;
            return;
        }

        // 获取转码后视频大小，长边超过480时缩小
        int sizeWidth = video.rotated ? video.height : video.width;
        int sizeHeight = video.rotated ? video.width : video.height;
        if (sizeWidth > sizeHeight) {
            if (sizeWidth > 480) {
                // When halving would bring the long side to 480 or below, the long side becomes
                // exactly 480 and the short side scales with integer division, so 800x600 gives
                // 480x360. Otherwise both sides are halved once, which may leave the long side
                // above 480: 1920x1080 gives 960x540.
                if (sizeWidth / 2 <= 480) {
                    sizeHeight = sizeHeight * 480 / sizeWidth;
                    sizeWidth = 480;
                } else {
                    sizeWidth /= 2;
                    sizeHeight /= 2;
                }
            }
        } else if (sizeHeight > 480) {
            if (sizeHeight / 2 <= 480) {
                sizeWidth = sizeWidth * 480 / sizeHeight;
                sizeHeight = 480;
            } else {
                sizeWidth /= 2;
                sizeHeight /= 2;
            }
        }

        // 转码文件存放路径
        String compressedVideoPath = Constant.VIDEO_COMPRESS_DIR + FileHelper.getBaseName(video.originPath) + ".mp4";
        compressedVideoPath = FileHelper.getAvailablePath(compressedVideoPath);

        // 判断原视频文件是否存在
        String originVideoUrl = video.originPath;
        // The origin is checked only after the sizes and target path are worked out, and nothing
        // has been written when this check fails.
        if (TextUtils.isEmpty(originVideoUrl) || !(new File(originVideoUrl)).exists()) {
            LogUtil.e("DownloadCompressVideoElement", "video compress original file not exist");
            mResult = -1;
            return;
        }

        // 转码视频
        boolean compressSuccess = i.azj().a(originVideoUrl,
            compressedVideoPath, sizeWidth, sizeHeight, 5 * sizeWidth * sizeHeight, null);
        // Only a true result from the call above counts as success. Its fifth argument is five
        // times the target pixel count, for example 864000 for 480x360.
        if (compressSuccess) {
            File compressedVideo = new File(compressedVideoPath);
            LogUtil.e("DownloadCompressVideoElement", String.format(Locale.getDefault(),
                "compressed video size = %d", compressedVideo.exists() ? compressedVideo.length() : -1L));
            video.compressedPath = compressedVideoPath;
            video.checksum = FileHelper.computeChecksum(compressedVideoPath);
            video.videoSize = (new File(compressedVideoPath)).length();
            mResult = 1;
        } else {
            LogUtil.e("DownloadCompressVideoElement", "video compress fail");
            mResult = -1;
            // 删除转码视频
            if (!TextUtils.isEmpty(video.compressedPath)
                && (new File(video.compressedPath)).exists()) {
                (new File(video.compressedPath)).delete();
            }
        }
    }

    @Override
    public int start(TransferListener transferListener) {

        getListener().markStarted(getIndex());

        // Network type 2 fails the step before any storage or compression work.
        if (VideoEntity.getNetworkType() == 2) {
            getListener().markFailed(getIndex(), -1);
            return -1;
        }

        TransactionCluster runningTask = TransactionManager.getInstance().getRunningTask(chatMessage.getOwnerId(), chatMessage.getChatType());
        TransactionManager.currentTask = runningTask;
        VideoEntity video = chatMessage.getVideoEntity();

        //剩余空间大于原视频 , 并且大于 100mb
        long availableStorage = FileUtil.getAvailableSpace();

        // True when free space is smaller than the original file.
        boolean useHittest = availableStorage < (new File(video.originPath).length());

        // 104857600 bytes is 100 MiB. For example, 500 MiB free with a 600 MiB original still
        // fails, through useHittest.
        if (availableStorage < 104857600L || useHittest) {
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.getInstance().showTipDialog(BaseBridgeActivity.getTopActivity()
                            , HiApplication.context.getResources().getString(R.string.video_storage_not_enough_title)
                            , HiApplication.context.getResources().getString(R.string.video_storage_not_enough_content));
                    LogUtil.e("DownloadCompressVideoElement", "video upload compress video no enough space");
                }
            });
            TransactionManager.currentTask = null;
            getListener().markFailed(getIndex(), -1);
            mResult = -1;
            return mResult;
        }

        long start = System.currentTimeMillis();
        compressVideo(video);

        LogUtil.e("DownloadCompressVideoElement", String.format(Locale.getDefault(),
            "origin video url = %s, duration = %d, origin size = %d, compress time = %dms",
            video.originPath, video.videoDuration, video.videoSize, (System.currentTimeMillis() - start)));

        if (mResult == 1) {
            TransactionManager.currentTask = null;
            getListener().markCompleted(getIndex());
            // On success the listener is told the step completed, currentTask is reset to null and
            // 2 is returned instead of 1.
            mResult = 2;
        } else {
            getListener().markFailed(getIndex(), -1);
        }

        return mResult;
    }

    @Override
    public int postStart(TransferListener transferListener) {
        LogUtil.d("DownloadCompressVideoElement", "video compress postStart()");

        // This runs even after a failed start(), and the cluster is handed on whenever one is
        // still registered for this owner and chat type.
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
