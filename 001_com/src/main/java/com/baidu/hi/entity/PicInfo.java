/*
 * Holds a picture's fixed key, set once at construction, and an integer status that stays 0 until
 * setStatus changes it.
 */
package com.baidu.hi.entity;

/**
 * A picture a web app uploads, named by its key, with its upload status.
 */
public class PicInfo {

    private final String key;

    private int status;

    public PicInfo(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
