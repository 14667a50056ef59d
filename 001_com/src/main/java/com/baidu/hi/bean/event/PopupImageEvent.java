/*
 * Plain event carrier: both fields start null and are set and read through plain accessors, with
 * no checks on the values.
 */
package com.baidu.hi.bean.event;

import android.graphics.Bitmap;

import com.baidu.hi.BaseEvent;

/**
 * The latest photo to offer in a popup: its compressed bitmap and the path of the original file.
 */
public class PopupImageEvent extends BaseEvent {
    private Bitmap bitmap;
    private String filePath;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
