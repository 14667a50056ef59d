/*
 * PicUploadManager calls onUploadStart from notifyUploadStart, and onUploadSuccess with one result
 * per non-null file task.
 */
package com.baidu.hi.logic;

import java.util.ArrayList;

/**
 * Hears of the pictures a page asked to pick or take: when they are being prepared, and the
 * pictures ready to upload.
 */
public interface PicUploadListener {

    void onUploadStart();

    void onUploadSuccess(ArrayList<PicUploadRsult> list);
}
