/*
 * A file-mode download task tied to a named group, so the same URL is cached separately per group,
 * relaying each event to its listener.
 */
package com.baidu.hi.net.download;

public class GroupDownloadTask<T> extends DownloadTask<T> {

    private String group;

    public GroupDownloadTask(T info, String group, String url, String fileName, String destination) {
        super(info, url, fileName, destination);
        this.group = group;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    protected void onError(T info, String url, int error) {
        listener.onError(info, url, error);
    }

    @Override
    protected void onProgress(T info, String url, long downloaded, long total, int progress) {
        // Only the percentage reaches the listener; byte counts are dropped.
        listener.onProgress(info, url, progress);
    }

    @Override
    protected void onReceive(T info, String url, String val) {
        listener.onReceive(info, url, val);
    }

    @Override
    protected void onResult(T info, String url, boolean success) {
        listener.onResult(info, url, success);
    }

    @Override
    protected void onStart(T info, String url, int total) {
        listener.onStart(info, url, total);
    }

    @Override
    protected int getMode() {
        // 0 selects file mode in DownloadManager, which then requires a non-empty destination.
        return 0;
    }
}
