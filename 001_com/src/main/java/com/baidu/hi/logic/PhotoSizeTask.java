/*
 * Adds up, off the UI thread, the on-disk sizes of the given photos, skipping null paths and
 * missing files, and posts the formatted total as UI event 12398.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.Photo;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.UIEvent;

import java.io.File;

/**
 * 异步统计照片总大小
 */

class PhotoSizeTask implements Runnable {

    private final Photo[] photos;

    PhotoSizeTask(Photo[] photos) {
        this.photos = photos;
    }

    @Override
    public void run() {
        long size = 0;
        if (photos != null) {
            for (Photo photo : photos) {
                if (photo.photoPath != null) {
                    File f = new File(photo.photoPath);
                    if (f.exists()) {
                        size += FileUtil3.getFileSize(f);
                    }
                }
            }
        }
        // A zero total, including the one from a null array, posts null instead of a formatted
        // size string.
        UIEvent.getInstance().postEvent(12398,
                size == 0 ? null : FileUtil3.formatFileSize(size));
    }
}
