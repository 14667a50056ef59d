package com.baidu.hi.utils;

/**
 * A screen whose data AsyncDataLoader loads: loadData runs on a worker thread, loadFinish then
 * on the main thread, both with the position the load was started for.
 */
public interface DataLoadCallback {
    void loadData(int position);

    void loadFinish(int position);
}
