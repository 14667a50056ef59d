/*
 * Holds only the upload status, written through setStatus.
 */
package com.baidu.hi.entity;

/**
 * A picture or video picked for a web app, with its upload status.
 */
public class MediaItem {

    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
