/*
 * Event whose constructors all lead into the four-argument one, which stores type, page, total and
 * the file list as they are given.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.entity.FileTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Files prepared for a web app page. Type 1 answers a photo taken, type 2 photos picked; a picked
 * batch comes one page at a time, page of total.
 */
public class PicJsUploadResultEvent extends BaseEvent {

    private final int type;
    private final int page;
    private final int total;
    private final List<FileTask> data;

    public PicJsUploadResultEvent(int type) {
        // A result with no files: page and total are 0, and the list is empty rather than null.
        this(type, 0, 0, new ArrayList<FileTask>());
    }

    public PicJsUploadResultEvent(int type, List<FileTask> data) {
        // A result that is not paged: page and total stay 0, and the given list is kept as it is.
        this(type, 0, 0, data);
    }

    public PicJsUploadResultEvent(int type, int page, int total, List<FileTask> data) {
        this.type = type;
        this.page = page;
        this.total = total;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }

    public List<FileTask> getData() {
        return data;
    }
}
