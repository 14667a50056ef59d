/*
 * Callback contract that adds progress, start and finish events to MessageListener.
 */
package com.baidu.hi.http;

public interface DownloadListener extends MessageListener {

    void onProgress(long offset,long count);

    void onStart();

    void onFinish();
}
