/*
 * Per-session state kept under the "image" attribute: the session's ImageTask, the transfer length
 * and timing, and the last parsed header and info replies. reset starts every new attachment
 * active and enabled, with no header, no info and zero length.
 */
package com.baidu.hi.image;

class SessionAttachment {

    public final ImageTask image;
    public int length;
    public long finishTransferTime;
    public long startTransferTime;
    public ImageInfoResponse imageInfo;
    public ThumbnailInfoResponse thumbnailInfo;
    public ImagePacketHeader header;
    public boolean active;
    public boolean enabled;

    SessionAttachment(ImageTask image) {
        this.image = image;
        reset();
    }

    /**
     * Leaves finishTransferTime and startTransferTime as they are.
     */
    private void reset() {
        active = true;
        enabled = true;
        header = null;
        imageInfo = null;
        thumbnailInfo = null;
        length = 0;
    }
}
