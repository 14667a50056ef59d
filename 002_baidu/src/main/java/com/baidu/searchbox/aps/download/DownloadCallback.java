/*
 * Receives the events of one url's download: start, progress, pause, cancel, failure with a
 * message, or success with the finished file.
 */
package com.baidu.searchbox.aps.download;

import java.io.File;

/**
 * Told how a plugin file's download goes; sizes are in bytes and speed in bytes a second.
 */
public interface DownloadCallback {
    void onStart(String url);

    void onCancel(String url);

    void onFailed(String url, String msg);

    void onSuccess(String url, File file, int downloadedSize, int totalSize, int speed);

    void onPause(String url, int downloadedSize, int totalSize, int speed);

    void onProgress(String url, int downloadedSize, int totalSize, int speed);
}
