/*
 * Stand-in for the observer of the download SDK (com.baidu.down): told of the course of each
 * download of a BinaryTaskMng. The SDK itself isn't in this build; BinaryTaskMng here is a plain
 * HTTP downloader.
 */
package com.baidu.down.request.taskmanager;

public abstract class TaskObserver {

    protected void onDownloadStart(String url, long id, long totalSize, String destFile, String fileName,
            String type, String serverPart, boolean isReDown) {
    }

    protected void onDownloadWait(String url, long totalSize) {
    }

    protected void onDownloading(String url, long id, long receivedSize, long totalSize, long speed,
            String destFile) {
    }

    protected void onWriteFinish(String url, long id, long receivedSize, long totalSize) {
    }

    protected void onDownloadSuccess(String url, long id, long receivedSize, long totalSize, String destFile,
            long speed) {
    }

    protected void onDownloadPause(String url, long id, long errCode, long receivedSize, String destFile) {
    }

    protected void onDownloadCancel(String url, long id, long receivedSize, long totalSize, String destFile) {
    }

    protected void onDownloadFail(String url, long id, long errCode, String destFile, String message,
            int httpErrorCode) {
    }
}
