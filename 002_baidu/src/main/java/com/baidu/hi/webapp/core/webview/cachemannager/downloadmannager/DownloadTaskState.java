/*
 * Lists the stages a download request moves through and maps a stored ordinal back to its state,
 * e.g. valueOf(4) gives DONE.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager;

/**
 * 下载状态
 */
public enum DownloadTaskState {
    /**
     * Order matters, because valueOf looks states up by position.
     */
    READY, DOWNLOADING, PAUSING, CANCELLED, DONE, FAILED;

    /**
     * 找寻第几个状态
     *
     * @param ordinal 序号
     * @return 对应状态
     */
    public static DownloadTaskState valueOf(int ordinal) {
        try {
            if (ordinal < 0 || ordinal >= values().length) {
                throw new IndexOutOfBoundsException("Invalid ordinal");
            }
        } catch (Exception e) {
        }
        return values()[ordinal];
    }
}
