/*
 * Provides one shared instance whose load forwards to AsyncDataLoader.loadAsync. It keeps no data
 * of its own.
 */
package com.baidu.hi.dataload;

import android.app.Activity;

import com.baidu.hi.task.AsyncDataLoader;
import com.baidu.hi.utils.DataLoadCallback;

/**
 * The loader the screens call by this name: loadData runs on a worker thread, then loadFinish on
 * the activity's UI thread, both with the same id (see AsyncDataLoader).
 */
public class DataLoader extends AsyncDataLoader {

    private static final DataLoader INSTANCE = new DataLoader();

    public static DataLoader getInstance() {
        return INSTANCE;
    }

    public void load(final Activity activity, final int id, final DataLoadCallback callback) {
        // Activity, id and callback go unchanged to loadAsync, so threading and delivery follow
        // AsyncDataLoader.
        loadAsync(activity, id, callback);
    }
}
