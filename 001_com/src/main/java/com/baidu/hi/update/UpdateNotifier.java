/*
 * Shows one custom progress notification for the update download and updates it in place. The
 * constructor stores the NotificationManager in a static field and makes sure the download channel
 * exists. buildUpdateNotification must run before updateProgress or showDownloadError, since both
 * do nothing while mNotification is null. The static cancelUpdateNotification needs no instance,
 * but it has an effect only after some instance has been constructed. The stop, cancel and retry
 * actions are broadcasts limited to the app's own package.
 */
package com.baidu.hi.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.baidu.hi.email.R;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.MessageBox;

public class UpdateNotifier {
    private static final String TAG = UpdateNotifier.class.getSimpleName();
    /**
     * Build, error, progress and cancel all use this one ID, so each notify replaces the same
     * notification.
     */
    private static final int NOTIFICATION_PROGRESS_ID = 191905625;
    /**
     * Static and set by the most recent constructor; cancelUpdateNotification reads it, so it does
     * nothing before any instance exists.
     */
    private static NotificationManager mNotifManager;

    private final String mChannelId;

    private final Context mContext;
    private Notification mNotification;

    /**
     * The last percentage shown. It starts at 0, so an update to 0 percent is skipped.
     */
    private int progress;

    UpdateNotifier(Context context) {
        mContext = context;
        mNotifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mChannelId = mContext.getString(R.string.hi_download_channel_id);
        // The channel is ensured here, before any builder uses mChannelId.
        MessageBox.ensureNotificationChannel(context, mChannelId, R.string.hi_download_channel_name, R.string.hi_download_channel_desc);
    }

    /**
     * 清除下载进度条通知
     */
    public static void cancelUpdateNotification() {
        LogUtil.d(TAG, "AppUpdate::cancelUpdateNotification ");
        if (null != mNotifManager) {
            mNotifManager.cancel(NOTIFICATION_PROGRESS_ID);
        }
    }

    /**
     * 创建下载进度条通知
     */
    void buildUpdateNotification() {
        LogUtil.d(TAG, "AppUpdate::buildUpdateNotification ");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mChannelId)
                .setWhen(System.currentTimeMillis());
        MessageBox.applySmallIcon(builder);
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_widget);
        remoteViews.setTextViewText(com.baidu.hi.plugin.R.id.download_progress_content,
                mContext.getString(R.string.connect_hint_connecting));

        remoteViews.setTextColor(com.baidu.hi.plugin.R.id.download_progress_content, mContext.getResources()
                .getColor(com.baidu.hi.push.R.color.notification_download_info));
        // Sets a determinate bar with a maximum of 100 and a starting value of 0.
        remoteViews.setProgressBar(com.baidu.hi.plugin.R.id.download_progress, 100, 0, false);

        Intent intentstop = new Intent("com.baidu.hi.notification.download.stop");
        intentstop.setPackage(mContext.getPackageName());
        // Request codes 100, 101 and 102 differ across the three broadcasts, so
        // FLAG_UPDATE_CURRENT does not merge their PendingIntents.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 100, intentstop,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(com.baidu.hi.plugin.R.id.download_cancel_containner, pi);
        builder.setTicker(mContext.getString(R.string.download_ticker_dl_text));

        builder.setCustomContentView(remoteViews);
        // Kept so that later calls can change its contentView in place and post it again.
        mNotification = builder.build();
        if (null != mNotifManager) {
            mNotifManager.notify(NOTIFICATION_PROGRESS_ID, mNotification);
        }
    }

    /**
     * 创建下载进度条通知，下载出错的样式
     */
    void showDownloadError() {
        LogUtil.d(TAG, "AppUpdate::notificationDownloadError ");
        // Changes only a notification that has already been built; before buildUpdateNotification
        // nothing is shown.
        if (null != mNotification) {
            mNotification.tickerText = mContext.getString(R.string.download_ticker_dl_error_text);
            mNotification.contentView.setTextViewText(com.baidu.hi.plugin.R.id.download_progress_content,
                    mContext.getString(R.string.download_error_text));
            mNotification.contentView.setTextColor(com.baidu.hi.plugin.R.id.download_progress_content, mContext
                    .getResources().getColor(com.baidu.hi.push.R.color.c_8));
            mNotification.contentView.setProgressBar(com.baidu.hi.plugin.R.id.download_progress, 100, 0, false);
            Intent intentcancel = new Intent("com.baidu.hi.notification.download.cancel");
            intentcancel.setPackage(mContext.getPackageName());
            PendingIntent piCancel = PendingIntent.getBroadcast(mContext, 102, intentcancel,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The button area now sends cancel instead of stop, and tapping the body sends retry.
            mNotification.contentView.setOnClickPendingIntent(com.baidu.hi.plugin.R.id.download_cancel_containner,
                    piCancel);
            Intent intent = new Intent("com.baidu.hi.notification.download.retry");
            intent.setPackage(mContext.getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 101, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = pi;
            if (null != mNotifManager) {
                mNotifManager.notify(NOTIFICATION_PROGRESS_ID, mNotification);
            }
        }

    }

    /**
     * 取消所有通知
     */
    void cancelAll() {
        // Cancels every notification the app has posted, not only the progress one.
        mNotifManager.cancelAll();
    }

    /**
     * 更新下载进度条通知
     */
    void updateProgress(long totalSize, long downloadSize, int newProgress) {
        //和上次进度是否相同，只有不同才进行更新
        if (mNotification != null && this.progress != newProgress) {
            // Posts only when the percentage changes, so a download posts at most about once per
            // percent. For example, at 25 percent the bar moves to 25.
            this.progress = newProgress;
            final String total = FileUtil3.formatFileSize(totalSize);
            final String cur = FileUtil3.formatFileSize(downloadSize);
            // The format arguments are, in order, the percentage, the current size and the total
            // size, both sizes formatted by FileUtil3.
            final String downloadinfo = String.format(mContext.getString(R.string.download_progress_text), newProgress, cur, total);
            if (mNotification != null) {
                mNotification.contentView.setTextViewText(com.baidu.hi.plugin.R.id.download_progress_content,
                        downloadinfo);
                mNotification.contentView.setProgressBar(com.baidu.hi.plugin.R.id.download_progress,
                        100, newProgress, false);
            }
            if (mNotifManager != null) {
                mNotifManager.notify(NOTIFICATION_PROGRESS_ID, mNotification);
            }
        }
    }

}
