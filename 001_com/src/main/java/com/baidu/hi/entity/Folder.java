/*
 * Plain holder with public fields; isVideo tells whether the folder lists videos rather than
 * photos.
 */
package com.baidu.hi.entity;

/**
 * A folder of photos or videos: its id, name, how many items it holds and the item shown as its
 * cover (0 for none).
 */
public class Folder {

    public long folderId;

    public String folderName;

    public int imageCount;

    public long coverId;

    public boolean isVideo;
}
