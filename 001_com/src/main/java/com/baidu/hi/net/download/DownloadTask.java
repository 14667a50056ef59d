/*
 * Base for a download job: holds the caller's info object, URL and, for file downloads, the file
 * name and save path, and declares the callbacks and mode DownloadManager uses to run it.
 * Subclasses choose the group and mode and relay some or all events to the listener.
 */
package com.baidu.hi.net.download;

public abstract class DownloadTask<T> {

    private T info;
    private String url;
    private boolean paused = false;
    /**
     * Package-private and read by subclasses; set it with setListener before enqueueing, since
     * subclass callbacks call it without a null check.
     */
    DownloadListener listener;
    //下载文件名
    private String fileName;

    //下载文件的保存路径
    private String destination;

    DownloadTask(T info, String url) {
        this.info = info;
        this.url = url;
    }

    DownloadTask(T info, String url, String fileName, String destination) {
        this.info = info;
        this.url = url;
        this.destination = destination;
        this.fileName = fileName;
    }

    public abstract String getGroup();

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    protected abstract void onStart(T info, String url, int total);

    protected abstract void onProgress(T info, String url, long downloaded, long total, int progress);

    protected abstract void onResult(T info, String url, boolean success);

    protected abstract void onReceive(T info, String url, String val);

    protected abstract void onError(T info, String url, int error);

    protected abstract int getMode();

    public String getDestination() {
        return destination;
    }

    public String getFileName() {
        return fileName;
    }

    public T getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPaused() {
        return paused;
    }
}
