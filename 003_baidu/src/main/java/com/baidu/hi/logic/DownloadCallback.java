/*
 * Single end-of-download hook; DownloadByUrlTask's version pulls the next queued task.
 */
package com.baidu.hi.logic;

/**
 * Told when one queued web app file download ends, whatever its outcome.
 */
interface DownloadCallback {
    void onDownloadEnd(Object object);
}
