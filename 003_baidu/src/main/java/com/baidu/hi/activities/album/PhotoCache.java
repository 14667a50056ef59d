/*
 * Passes a photo array between callers, keyed by an int index, through one static map. A put
 * clears every earlier entry, so at most one array is held. A take removes the entry, so a second
 * take of the same index returns null.
 */
package com.baidu.hi.activities.album;

import android.util.SparseArray;

import com.baidu.hi.entity.Photo;

/**
 * @describe 缓存照片列表
 */
public class PhotoCache {

    private static final SparseArray<Photo[]> photosByIndex = new SparseArray<>();

    public static Photo[] takePhotos(final int index) {
        Photo[] photos = photosByIndex.get(index);
        photosByIndex.remove(index);
        return photos;
    }

    public static void putPhotos(final int index, final Photo[] photos) {
        clear();
        photosByIndex.put(index, photos);
    }

    private static void clear() {
        photosByIndex.clear();
    }
}
