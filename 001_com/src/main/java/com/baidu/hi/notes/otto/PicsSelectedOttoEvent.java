/*
 * Event carrying one picked picture for a note. The sender fills a Picture with its path and md5,
 * sets it on the event and posts it, and the receiver reads it back with getPicture.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;

/**
 * A picture picked for a note, ready to insert: its local path and MD5.
 */
public class PicsSelectedOttoEvent extends BaseEvent {

    /**
     * null until setPicture is called.
     */
    private Picture picture;

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public static class Picture {
        private String path;
        private String md5;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
