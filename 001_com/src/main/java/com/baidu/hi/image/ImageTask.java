/*
 * Holds the state of one image upload or download: its identity (md5, image type and task type),
 * links to the chat message, retry counters, a trace report, and the fragment layout used to move
 * a file in pieces. initFragments works out the fragment size and count once from the file length,
 * and resetFragments returns them to the unfragmented state. isFragmentRetryable tells whether a
 * retry keeps fragmenting. Tasks sort by priority through compareTo and are equal when task type,
 * md5 and image type match.
 */
package com.baidu.hi.image;

import android.support.annotation.NonNull;

import com.baidu.hi.entity.Photo;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.callback.ImageUploadListener;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.util.Arrays;

/**
 * 图片任务
 */
public class ImageTask implements Comparable {
    /** Told a picture message's upload or download percentage, with the message's key. */
    public interface ProgressListener {
        void onProgress(int progress, String key);
    }

    public final ImageReport report = new ImageReport();
    public ProgressListener progressListener;
    public String md5;
    public String imageType;
    public String fileName;
    public long targetId;
    public int targetType;
    public ImageRequest request;
    public ImageResponseListener response;
    public com.baidu.hi.entity.ChatMessage2 msgSend;
    public int succeeded = 0;
    public int direction;
    public int type;
    public long addTime;
    public ImageUploadListener callback;
    public boolean needRetry = false;

    public int retryTime = 0;
    public int sequenceId;
    public int fragRetryCount = 0;
    public boolean sameSession;
    public boolean resumable = true;

    public int progressFlag;

    public boolean fragSent;
    public boolean finished;
    public long sessionId = 0L;
    public short fragCursor;
    /**
     * One done flag per fragment, allocated by initFragments only for direction 1 files that end
     * up fragmented.
     */
    public boolean[] fragDone;
    public byte[][] fragData;
    public Photo photo = null;

    long fileSize = 0;
    /**
     * fragCount 1 with fragSize 0 is the unfragmented state that initFragments and
     * isFragmentRetryable test for.
     */
    short fragCount = 1;
    public int fragSize = 0;
    int lastFragSize;

    public int sendState = 0;

    public String result;
    public long basementId = 0;//聊天消息串联ID
    public long msgId = 0;//聊天消息编号
    public int subId = 0;//聊天图片子id
    public int cutCount = 0;//聊天图片被切分的段数

    public ImageTask() {

    }

    public ImageTask(String md5, String imageType, String fileName,
        long targetId, int targetType) {
        this.md5 = md5;
        this.imageType = imageType;
        this.fileName = fileName;
        this.targetId = targetId;
        this.targetType = targetType;
        this.succeeded = 0;
        this.needRetry = false;
        this.basementId = 0;
        this.msgId = 0;
        this.subId = 0;
        this.cutCount = 0;
    }

    public ImageTask(String md5, String imageType, String fileName,
        long targetId, int targetType, boolean needRetry, long basementId, long msgId, int subId, int cutCount) {
        this(md5, imageType, fileName, targetId, targetType);
        this.succeeded = 0;
        this.needRetry = needRetry;
        this.basementId = basementId;
        this.msgId = msgId;
        this.subId = subId;
        this.cutCount = cutCount;
    }

    public String describeState() {
        return "ok=" + succeeded + ",type=" + type + ",add=" + addTime + ",hash=" + Integer.toHexString(hashCode())
            + ",retry=" + needRetry + ",retryTime=" + retryTime+",msg="+basementId+","+msgId+","+subId+","+cutCount
            + ",result=" +result;
    }

    /**
     * Whether the transfer was cancelled here: ImageLoader.cancelAllDownloads leaves a result
     * ending in "_cancelled".
     */
    public boolean isCanceled() {
        return result != null && result.endsWith("_cancelled");
    }

    /**
     * 重发时候是否需要重新切片
     */
    public boolean isFragmentRetryable() {
        // Direction 0 qualifies once a fragment size is set; direction 1 also needs more than one
        // fragment.
        if (direction == 0 && fragSize != 0) {
            return true;
        }

        if (direction == 1 && fragSize != 0 && fragCount > 1) {
            return true;
        }

        return false;
    }

    /**
     * Returns at once when fragSize is already nonzero, so repeat calls keep the first layout
     * until resetFragments clears it.
     */
    void initFragments() {
        //已初始化过则不再处理
        if (fragSize != 0) {
            return;
        }

        resetFragments();

        if (direction == 1) {
            fileSize = FileUtil3.getFileSize(fileName);
            if (fileSize > 0) {
                fragSize = BitmapUtil.getFragmentSize(type == 2);
                // Files smaller than 1.2 fragment sizes are sent whole; for example, with fragSize
                // 100, a 110-byte file resets fragSize to 0.
                if (fileSize < fragSize * 1.2) {
                    fragSize = 0;
                    return;
                }
                //记录下分段数量
                fragCount = (short) (fileSize / fragSize);
                //如果段数超过200，则改为100段并重新计算分段大小
                if ((fragCount + 1) > 200) {
                    // For example, 25,000 bytes with fragSize 100 gives 250 fragments, which is
                    // over the limit, so it becomes 100 fragments of 250 bytes, and the last is
                    // 25,000 - 99 × 250 = 250.
                    fragCount = 100;
                    fragSize = (int) fileSize / fragCount;
                    lastFragSize = (int) (fileSize - (fragCount - 1) * fragSize);
                } else {
                    lastFragSize = (int) (fileSize - fragCount * fragSize);
                    //最后一段足够大时单独成段
                    if (lastFragSize >= fragSize * 0.2) {
                        fragCount += 1;
                    } else {
                        //合并掉最后一段
                        lastFragSize += fragSize;
                    }
                }
                fragDone = new boolean[fragCount];
                Arrays.fill(fragDone, false);
            }
        } else {
            // Other directions only get the fragment size; the count stays 1 and fragDone stays
            // null.
            fragSize = BitmapUtil.getFragmentSize(type == 2);
        }
        LogUtil.d("ImageEventHandler", "initMultiFragsParams :: fileSize = " + fileSize
            + " fragSize = " + fragSize + " fragCount = " + fragCount + "lastFragSize = " + lastFragSize);
    }

    /**
     * The hash of the first fragment, lower-case md5 hex, as a fragmented transfer reports it;
     * null when the file can't be read.
     */
    String getFragmentHash() {
        return FileUtil3.getFileHash(fileName, fragSize > 0 ? fragSize : Long.MAX_VALUE);
    }

    /**
     * Clears the layout and the send progress (session id, cursor, sent flag and sendState), so
     * initFragments will compute everything again.
     */
    void resetFragments() {
        sessionId = 0;
        fragCursor=0;
        fragSent = false;
        fragCount = 1;
        fragSize = 0;
        lastFragSize = 0;
        fragDone = null;
        fragData = null;
        sendState = 0;
    }

    /**
     * Tasks without a photo sort before tasks with one; after that, the lower type comes first;
     * within the same type, addTime is compared with the arguments reversed, another's first.
     */
    public int comparePriority(@NonNull ImageTask another) {
        if (photo == null && another.photo != null) {
            return -1;
        }
        
        if (photo != null && another.photo == null) {
            return 1;
        }
        if (type == another.type) {
            return ToastUtil.compare(another.addTime, addTime);
        } else {
            if (type < another.type) {
                return -1;
            } else {
                return 1;
            }
        }
    }
    
    /**
     * Raw Comparable; an argument that is not an ImageTask throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        return comparePriority((ImageTask) another);
    }

    /**
     * equals and hashCode use the same three fields, so tasks for the same image and task type
     * collapse into one entry in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImageTask imageTask = (ImageTask) o;
        if (type != imageTask.type) {
            return false;
        }
        if (md5 != null ? !md5.equals(imageTask.md5) : imageTask.md5 != null) {
            return false;
        }
        return imageType != null ? imageType.equals(imageTask.imageType) : imageTask.imageType == null;

    }

    @Override
    public int hashCode() {
        int result = 0;
        result = md5 != null ? md5.hashCode() : 0;
        result = 31 * result + (imageType != null ? imageType.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }

    /**
     * Size of the final fragment, which takes the remainder that doesn't divide evenly.
     */
    public int getLastFragSize() {
        return lastFragSize;
    }

    @Override
    public String toString() {
        return "Image [md5=" + md5 + ", imageType=" + imageType + ", fileName=" + fileName + ", targetId=" 
            + targetId + ", targetType=" + targetType + ", request=" + request + ", response=" 
            + response + ", msgSend=" + msgSend + ", isOk=" + succeeded + ", upOrDown=" + direction 
            + ", type=" + type + ", addTime=" + addTime + ", callback=" + callback + ", needRetry=" 
            + needRetry + ", now_retrytime=" + retryTime + ", basement_id=" + basementId + ", msg_id="
            + msgId + ", sub_id=" + subId + ", cut_count=" + cutCount + ", result=" +result+ "]";
    }
}
