/*
 * Holds the mutable state of one plugin download: package and display name, notification id,
 * status code, and bytes downloaded so far against the total. PluginDownloadQueue keys its entries
 * by packageName, so changing the name after queueing leaves the entry under the old key.
 */
package com.baidu.hi.plugin.download;

/**
 * description:　插件下载信息
 */
public class PluginDownloadInfo {
    private String packageName;
    private String pluginName;
    private int notificationId;
    private int currentStatus;
    private long currentSize;
    private long totalSize;

    /**
     * Only packageName is set here; the other fields start at null or zero until their setters
     * run.
     */
    public PluginDownloadInfo(String packageName) {
        this.packageName = packageName;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        // pluginName and notificationId are left out of this text.
        return "packageName: " + packageName + " currentStatus: " + currentStatus
                + " currentSize: " + currentSize + " totalSize: " + totalSize;
    }
}
