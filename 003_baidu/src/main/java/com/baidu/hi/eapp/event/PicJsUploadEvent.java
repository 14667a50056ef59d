/*
 * Event that wraps the array of picked photos; the array given to the constructor is kept and
 * returned by reference.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.entity.Photo;

/**
 * Photos picked for a web app page, to be prepared for upload.
 */
public class PicJsUploadEvent extends BaseEvent {

    private final Photo[] photos;

    public PicJsUploadEvent(Photo[] photos) {
        this.photos = photos;
    }

    public Photo[] getPhotos() {
        return photos;
    }
}
