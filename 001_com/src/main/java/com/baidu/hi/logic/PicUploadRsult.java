/*
 * A read-only pair built by PicUploadManager.notifyUploadSuccess from a FileTask's key and
 * directory. Both fields are set only in the constructor.
 */
package com.baidu.hi.logic;

/**
 * One picture ready to upload for a page: its local id (lid), by which the page starts and
 * follows its upload, and its thumbnail.
 */
public class PicUploadRsult {
    private String lid;
    private String thumb;

    public PicUploadRsult(String lid, String thumb) {
        this.lid = lid;
        this.thumb = thumb;
    }

    public String getLid() {
        return lid;
    }

    public String getThumb() {
        return thumb;
    }
}
