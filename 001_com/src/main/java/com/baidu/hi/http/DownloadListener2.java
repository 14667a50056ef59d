/*
 * Adds progress reporting by offset and count to ConnectionListener.
 */
package com.baidu.hi.http;

public interface DownloadListener2 extends ConnectionListener {

    void onProgress(long offset,long count);
}
