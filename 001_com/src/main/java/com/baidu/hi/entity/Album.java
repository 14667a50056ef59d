/*
 * Public fields only, with no checks or derived values; users fill and read them directly.
 */
package com.baidu.hi.entity;

/**
 * A bucket of the media library (or the "all videos" album, bucket 0): its name, size and cover.
 */
public class Album {

    public long bucketId;

    public String displayName;

    public int count;

    public boolean isVideo;

    public long thumbnailId;

    public long dateAdded;

    public long miniThumbMagic;
}
