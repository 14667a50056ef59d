package com.baidu.hi.transfer.listener;

/**
 * How far a download is, as handed to ImageResponseListener.onDownloadProgress.
 */
public class ProgressInfo {
}
