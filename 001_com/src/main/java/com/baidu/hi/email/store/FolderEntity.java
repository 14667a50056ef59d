/*
 * A folder item that adds only a settable key string to what EmailItem holds.
 */
package com.baidu.hi.email.store;

/**
 * FolderEntity
 *
 */
public class FolderEntity extends EmailItem {

    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
