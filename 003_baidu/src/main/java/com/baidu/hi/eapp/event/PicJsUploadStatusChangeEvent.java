/*
 * Event that wraps the FileTask entries whose state changed; getEntities returns the same list
 * reference it was built with.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.entity.FileTask;

import java.util.List;

/**
 * Upload state of files a web app page is watching.
 */
public class PicJsUploadStatusChangeEvent extends BaseEvent {

    private final List<FileTask> entities;

    public PicJsUploadStatusChangeEvent(List<FileTask> entities) {
        this.entities = entities;
    }

    public List<FileTask> getEntities() {
        return entities;
    }
}
