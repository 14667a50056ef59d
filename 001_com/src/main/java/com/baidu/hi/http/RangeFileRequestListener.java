/*
 * Forwards cur and total to request.listener, read again on each callback, so a listener set or
 * cleared later takes effect. A null listener drops the update.
 */
package com.baidu.hi.http;

/**
 * Passes the upload progress of a RangeFileRequest on to its listener. The finished flag is
 * dropped, as in DownloadProgressListener.
 */
class RangeFileRequestListener implements HttpClientMgr.ProgressListener {
    final RangeFileRequest request;

    RangeFileRequestListener(final RangeFileRequest request) {
        this.request = request;
    }

    @Override
    public void onProgress(final long cur, final long total, final boolean finished) {
        if (request.listener != null) {
            request.listener.onProgress(cur, total);
        }
    }
}
