/*
 * Gives the app one shared DownloadDispatcher behind a lazily created singleton and forwards
 * start, pause and cancel to it by url, always with no host.
 */
package com.baidu.searchbox.aps.download;

import android.content.Context;

import java.io.File;

/**
 * Downloads plugin files for the install flow.
 */
public final class PluginDownloadManager {

    private static PluginDownloadManager sInstance;

    private final DownloadDispatcher dispatcher;

    private PluginDownloadManager(Context context) {
        dispatcher = new DownloadDispatcher(context.getApplicationContext());
    }

    /**
     * Only the first call's context builds the instance; contexts passed later are ignored.
     */
    public static synchronized PluginDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginDownloadManager(context);
        }
        return sInstance;
    }

    public void startDownload(String url, File file, DownloadCallback callback) {
        dispatcher.start(url, null, file, callback);
    }

    public void pauseDownload(String url) {
        dispatcher.pause(url);
    }

    public void cancelDownload(String url) {
        dispatcher.cancel(url);
    }
}
