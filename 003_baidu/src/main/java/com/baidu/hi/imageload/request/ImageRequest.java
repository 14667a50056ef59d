/*
 * Immutable description of one requested picture, with every field public and final so it can be
 * handed around once built; toString lists every field except chatType, for logs.
 */
package com.baidu.hi.imageload.request;

/**
 * One picture asked of ImageLoader2.loadImage: its file name or web address (sourceType), the
 * kind of copy wanted (imageType: 8 the local original, 3 the large picture, 4 the preview) and
 * the message it belongs to (targetId, groupId, msgId, index and cutCount, which together name it).
 */
public class ImageRequest {
    public final String sourceType;
    public final int imageType;
    public final int chatType;
    public final long targetId;
    public final long groupId;
    public final long msgId;
    public final int index;
    public final int cutCount;

    /**
     * Takes the fields in declaration order and checks none of them, so a null sourceType or an
     * unexpected imageType is stored as given.
     */
    public ImageRequest(String sourceType, int imageType, int chatType, long targetId, long groupId, long msgId,
                        int index, int cutCount) {
        this.sourceType = sourceType;
        this.imageType = imageType;
        this.chatType = chatType;
        this.targetId = targetId;
        this.groupId = groupId;
        this.msgId = msgId;
        this.index = index;
        this.cutCount = cutCount;
    }

    @Override
    public String toString() {
        return "ImageRequest [sourceType=" + sourceType + ", imageType=" + imageType + ", targetId=" + targetId
                + ", groupId=" + groupId + ", msgId=" + msgId + ", index=" + index + ", cutCount=" + cutCount + "]";
    }
}
