package com.baidu.hi.utils;

/**
 * A screen whose data AsyncDataLoader loads: loadData runs on a worker thread, loadFinish then
 * on the main thread, both with the position the load was started for. It is LoadCallback under
 * the name the loaders take.
 */
public interface DataLoadCallback extends LoadCallback {
}
