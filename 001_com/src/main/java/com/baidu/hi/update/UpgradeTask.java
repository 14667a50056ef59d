/*
 * Wraps one updater request in an AsyncTask. onPreExecute and onPostExecute run on the main thread
 * and tell the listener that the task started and ended. doInBackground reads the request's slots
 * by position and hands the download to ApkDownloader. Only the download type is handled; anything
 * else ends with a null result.
 */
package com.baidu.hi.update;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.hi.bean.parser.UpgradeRequest;
import com.baidu.hi.entity.UpdateResult;
import com.baidu.hi.utils.LogUtil;

/**
 * Runs one request of the updater on a background thread. A download request (type 1000) holds,
 * in order: the type, 1 when the update must be taken (the package is downloaded anew and
 * installed at once) or 0, and the package's download link. With showProgress the download shows
 * its progress in a notification.
 */
public class UpgradeTask extends AsyncTask<Void, Void, UpdateResult> {

    public static final int TYPE_DOWNLOAD = 1000;

    /** Hears the task start and end (the updater tells the screens). */
    public interface Listener {
        void onUpgradeStarted();

        void onUpgradeFinished(UpdateResult result);
    }

    private final Context context;
    private final UpgradeRequest request;
    private final Listener listener;
    private final boolean showProgress;

    public UpgradeTask(Context context, UpgradeRequest request, Listener listener, boolean showProgress) {
        this.context = context;
        this.request = request;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onUpgradeStarted();
        }
    }

    @Override
    protected UpdateResult doInBackground(Void... params) {
        Object type = request.getParam(0);
        // Comparing through Integer.valueOf(...).equals means a missing or non-Integer slot 0
        // fails the test instead of throwing.
        if (!Integer.valueOf(TYPE_DOWNLOAD).equals(type)) {
            LogUtil.e("UpgradeTask", "unknown request " + type);
            return null;
        }
        // Any slot-1 value other than the Integer 1 counts as false, including null.
        boolean mustUpdate = Integer.valueOf(1).equals(request.getParam(1));
        // Slot 2 must be a String; another type makes this cast throw.
        String url = (String) request.getParam(2);
        UpdateNotifier notifier = null;
        // A must-take update builds no notification even with showProgress, so ApkDownloader then
        // gets a null notifier.
        if (showProgress && !mustUpdate) {
            notifier = new UpdateNotifier(context);
            notifier.buildUpdateNotification();
        }
        return ApkDownloader.download(notifier, url, mustUpdate);
    }

    @Override
    protected void onPostExecute(UpdateResult result) {
        if (listener != null) {
            listener.onUpgradeFinished(result);
        }
    }
}
