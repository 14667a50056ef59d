/*
 * Tracks active plugin downloads in a map from package name to PluginDownloadInfo, with at most
 * one entry per package. queueDownload adds entries, the remove methods drop them, and
 * getActivedDownloadInfo looks one up.
 */
package com.baidu.hi.plugin.download;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * description:　任务队列
 */
public class PluginDownloadQueue {

    /**
     * Values are typed Object, so getActivedDownloadInfo casts them back; a missing key yields
     * null.
     */
    private Map<String, Object> mActiveJobs;

    public PluginDownloadQueue() {
        mActiveJobs = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * 根据包名获取下载信息
     *
     * @param packageName 包名
     * @return PluginDownloadInfo 下载实体
     */
    public PluginDownloadInfo getActivedDownloadInfo(String packageName) {
        return (PluginDownloadInfo) mActiveJobs.get(packageName);
    }

    /**
     * 获取正在下载的实体集合
     *
     * @return 下载实体集合
     */
    public Map<String, Object> getActivedDownloads() {
        // Returns the live synchronized map itself, so changes made through it affect the queue,
        // and iterating it needs a lock on the map.
        return mActiveJobs;
    }

    /**
     *  加入下载队列
     *
     * @param item 下载实体
     * @return 是否成功
     */
    public boolean queueDownload(PluginDownloadInfo item) {
        // An item whose package name is already queued is refused with false, and the first entry
        // is kept.
        if (mActiveJobs.containsKey(item.getPackageName())) {
            return false;
        } else {
            mActiveJobs.put(item.getPackageName(), item);
            return true;
        }
    }

    /**
     * 移除所有正在下载的实体
     */
    public void removeAllDownload() {
        mActiveJobs.clear();
    }

    /**
     * 根据包名移除正在下载的实体
     *
     * @param packageName 包名
     */
    public void removeDownload(String packageName) {
        mActiveJobs.remove(packageName);
    }

    /**
     * 移除之前正在下载的实体
     *
     * @param item 需要移除的实体
     */
    public void removeDownloadInfo(PluginDownloadInfo item) {
        if (mActiveJobs.containsKey(item.getPackageName())) {
            mActiveJobs.remove(item.getPackageName());
        }
    }
}
