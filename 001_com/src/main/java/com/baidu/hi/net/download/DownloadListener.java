/*
 * Receives a download's events, each with the caller's info object and URL; GroupDownloadTask
 * passes progress as a percentage.
 */
package com.baidu.hi.net.download;

public interface DownloadListener<T> {

    void onStart(T info, String url, int total);

    void onProgress(T info, String url, int progress);

    void onResult(T info, String url, boolean success);

    void onReceive(T info, String url, String val);

    void onError(T info, String url, int error);
}
