/*
 * Static helper that derives download task ids.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager;

/**
 * Helpers of the cache downloads.
 */
final class DownloadUtils {

    private DownloadUtils() {
    }

    /**
     * The id of a download: the same url into the same folder gives the same id.
     */
    static int generateTaskId(String url, String dir) {
        // The '|' keeps url "ab" with dir "c" apart from url "a" with dir "bc"; a null url or dir
        // becomes "null".
        return (String.valueOf(url) + '|' + String.valueOf(dir)).hashCode();
    }
}
