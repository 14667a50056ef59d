/*
 * A string-mode download task with no group, whose only listener event is the received text;
 * start, progress, result and error are ignored.
 */
package com.baidu.hi.net.download;

public class SimpleDownloadTask<T> extends DownloadTask<T> {

    public SimpleDownloadTask(T info, String url) {
        super(info, url);
    }

    @Override
    public String getGroup() {
        return null;
    }

    @Override
    protected void onError(T info, String url, int error) {

    }

    @Override
    protected void onProgress(T info, String url, long downloaded, long total, int progress) {

    }

    @Override
    protected void onReceive(T info, String url, String val) {
        listener.onReceive(info, url, val);
    }

    @Override
    protected void onResult(T info, String url, boolean success) {

    }

    @Override
    protected void onStart(T info, String url, int total) {

    }

    @Override
    protected int getMode() {
        // 1 selects string mode, so the reply body arrives through onReceive.
        return 1;
    }
}
