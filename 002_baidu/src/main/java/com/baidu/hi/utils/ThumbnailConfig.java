/*
 * One shared instance that holds no values. Each call reads the thumbnail size or quality from
 * ImageLoader's singleton, so it always reflects ImageLoader's current settings.
 */
package com.baidu.hi.utils;

/**
 * The size and quality thumbnails are made at; ImageLoader holds them.
 */
public class ThumbnailConfig {
    private static final ThumbnailConfig INSTANCE = new ThumbnailConfig();

    public static ThumbnailConfig getInstance() {
        return INSTANCE;
    }

    public int getThumbnailSize() {
        return ImageLoader.getInstance().getThumbnailSize();
    }

    public int getThumbnailQuality() {
        return ImageLoader.getInstance().getThumbnailQuality();
    }
}
