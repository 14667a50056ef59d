package com.baidu.hi.image.request;

/**
 * 加载图片接口所需数据
 *
 */

public class ImageRequest {
    /**
     * Only this field and the counters below are mutable; targetId, totalSize, msgId, sizeType and
     * cutCount are fixed at construction.
     */
    public String fileFullName;

    private final boolean isDownload;
    public int displayImageType;
    public final long targetId;
    public long bytesDone;
    public final long totalSize;
    public final long msgId;

    public int msgType;
    public final int sizeType;

    /** For mode 8, the picture's web address: the image is fetched from there, not by name. */
    public String referer;
    /** 8: a picture known by its web address (see referer); 0: a chat image known by its name. */
    public int mode;
    public final int cutCount;

    /**
     * Short form for requests without transfer details: totalSize, msgId, sizeType and cutCount
     * are all 0, and msgType keeps its default 0.
     */
    public ImageRequest(String fileFullName, boolean isDownload, int displayImageType, long targetId) {
        this.fileFullName = fileFullName;
        this.isDownload = isDownload;
        this.displayImageType = displayImageType;
        this.targetId = targetId;
        this.bytesDone = 0;
        this.totalSize = 0;
        this.msgId = 0;
        this.sizeType = 0;
        this.cutCount = 0;
    }

    public ImageRequest(String fileFullName, boolean isDownload, int displayImageType, long targetId,
                        long totalSize, long msgId, int sizeType, int cutCount, int msgType) {
        this.fileFullName = fileFullName;
        this.isDownload = isDownload;
        this.displayImageType = displayImageType;
        this.targetId = targetId;
        this.totalSize = totalSize;
        this.msgId = msgId;
        this.sizeType = sizeType;
        this.cutCount = cutCount;
        this.msgType = msgType;
    }

    @Override
    public String toString() {
        // Only name, direction, display type and target go into the text; sizes and message ids
        // are left out.
        return "ImageRequest [fileFullName=" + fileFullName + ", isDownload="
                + isDownload + ", displayImageType=" + displayImageType
                + ", targetId=" + targetId + "]";
    }


    /**
     * Told once when a request made through ImageManager.request ends.
     */
    public interface ImageRequestListener {
        void onRequestFinish(boolean state, String url, android.graphics.Bitmap bitmap, long id);
    }
}
