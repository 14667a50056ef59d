package com.baidu.hi.http;

/**
 * Adapts progress reports to a DownloadListener2. The finished flag is dropped, and a total of
 * -1 is passed on unchanged.
 */
class DownloadProgressListener implements HttpClientMgr.ProgressListener{
    final DownloadListener2 listener;

    DownloadProgressListener(final DownloadListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(final long cur, final long total, final boolean finished) {
        if (listener != null) {
            listener.onProgress(cur, total);
        }

    }
}
