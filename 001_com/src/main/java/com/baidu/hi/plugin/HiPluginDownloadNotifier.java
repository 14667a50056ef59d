/*
 * Keeps the status-bar progress notification for plugin downloads up to date, driven by
 * HiPluginDownloadManager's callbacks. buildDownloadNotification marks a package as tracked, posts
 * the first notification when the job's status calls for the download screen, and registers this
 * object as a callback. After that, onDownloadUpdate reposts whenever the whole percent changes,
 * and onStateChanged switches the notification to installing or error, or cancels it. Each update
 * looks up the job in the manager's queue to get the plugin name and notification id, so nothing
 * is posted for a package that has been dequeued.
 */
package com.baidu.hi.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.baidu.hi.plugin.download.PluginDownloadInfo;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class HiPluginDownloadNotifier implements HiPluginDownloadManager.HiPluginDownloadCallback {

    private static final String TAG = "HiPluginDownloadNotifier";

    /**
     * Taken from the context passed to the first constructor call. cancel uses it without a null
     * check.
     */
    private NotificationManager mNotifManager;
    /**
     * The notification built last. Error, install and progress updates change it in place and
     * repost it under the job's id, and they do nothing while it is null.
     */
    private Notification mNotification;
    /**
     * The last percent posted. It is one value shared by all tracked packages and is reset to 0
     * each time a download notification is built.
     */
    private int mProgress;
    /**
     * Overwritten on each getInstance. Strings, colours and the manager lookup all go through it.
     */
    private static Context mContext;
    private static volatile HiPluginDownloadNotifier mInstance = null;

    /**
     * Packages whose callbacks this notifier acts on. Events for any other package are ignored.
     */
    private List<String> packageNameList = new ArrayList<String>();

    public HiPluginDownloadNotifier(Context context) {
        mNotifManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only the first call's context reaches the constructor, while mContext is replaced on every
     * call.
     */
    public static HiPluginDownloadNotifier getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HiPluginDownloadNotifier.class) {
                if (mInstance == null) {
                    mInstance = new HiPluginDownloadNotifier(context);
                }
            }
        }
        mContext = context;
        return mInstance;
    }

    /**
     * 构造下载进度进度条通知，并发送一条通知。
     * 
     * @param packageName
     */
    public void buildDownloadNotification(String packageName) {
        LogUtil.APSD(TAG, "buildDownloadNotification: " + packageName);
        // The check keeps one entry per package, so the single remove in cancel stops tracking it
        // completely.
        if(!packageNameList.contains(packageName)){
            packageNameList.add(packageName);
        }
        PluginDownloadInfo queuedJob = HiPluginDownloadManager
                .getInstance(mContext).getQueue()
                .getActivedDownloadInfo(packageName);
        if (queuedJob != null) {
            LogUtil.APSD(TAG, "buildDownloadNotification queuedJob: " + queuedJob);

            // The notification is posted only for statuses isDisplayDownloadUI accepts. Otherwise
            // the package stays tracked, but nothing is shown and no callback is registered.
            if (HiPluginDownloadManager.isDisplayDownloadUI(queuedJob
                    .getCurrentStatus())) {
                // Uses the deprecated constructor, which is why the class suppresses deprecation
                // warnings.
                mNotification = new Notification(
                        R.drawable.download_notification_anim,
                        mContext.getString(R.string.download_ticker_dl_text),
                        System.currentTimeMillis());

                mNotification.contentView = new RemoteViews(
                        mContext.getPackageName(),
                        R.layout.plugin_download_notification);
                // set the text for the content of the notification
                mNotification.contentView.setTextViewText(R.id.app_name,
                        queuedJob.getPluginName());
                mNotification.contentView
                        .setTextColor(
                                R.id.app_name,
                                mContext.getResources()
                                        .getColor(
                                                R.color.notification_download_info));
                // set the text for the content of the notification
                mNotification.contentView.setTextViewText(
                        R.id.download_progress_content,
                        mContext.getString(R.string.connect_hint_connecting));
                mNotification.contentView
                        .setTextColor(
                                R.id.download_progress_content,
                                mContext.getResources()
                                        .getColor(
                                                R.color.notification_download_info));
                // set the progress for the content of the notification
                mNotification.contentView.setProgressBar(
                        R.id.download_progress, 100, 0, false);
                // notify the notification
                if (mNotifManager != null) {
                    mNotifManager.notify(queuedJob.getNotificationId(),
                            mNotification);
                }
                // Resetting to 0 makes the first download update with a nonzero percent trigger a
                // refresh. The callback is registered again each time this branch runs.
                mProgress = 0;
                HiPluginDownloadManager.getInstance(mContext).registerCallback(this);
            }
        }
    }

    /**
     * 构造下载过程中的错误提示通知
     * 
     * @param packageName
     */
    public void buildErrorNotification(String packageName) {
        LogUtil.APSD(TAG, "buildErrorNotification");
        PluginDownloadInfo queuedJob = HiPluginDownloadManager
                .getInstance(mContext).getQueue()
                .getActivedDownloadInfo(packageName);
        // Only changes a notification that was already built. The icon switches to a still ticker
        // icon, with a separate drawable for API level 21 and above.
        if (queuedJob != null && mNotification != null) {
            // 构造通知
            mNotification.icon = Build.VERSION.SDK_INT >= 21 ? R.drawable.download_notification_ticker_ll_icon
                    : R.drawable.download_notification_ticker_icon;
            mNotification.tickerText = mContext
                    .getString(R.string.download_ticker_dl_error_text);
        
            mNotification.contentView.setTextViewText(R.id.app_name,
                    queuedJob.getPluginName());
            mNotification.contentView.setTextViewText(
                    R.id.download_progress_content,
                    mContext.getString(R.string.update_error));
            mNotification.contentView.setTextColor(
                    R.id.download_progress_content,
                    mContext.getResources().getColor(R.color.c_8));
            mNotification.contentView.setProgressBar(R.id.download_progress, 100, 0,
                    false);
            if (mNotifManager != null) {
                mNotifManager.notify(queuedJob.getNotificationId(), mNotification);
            }
        }
    }

    /**
     * 构造进度条通知, 只更新插件更新安装中的任务。
     * 
     * @param packageName
     */
    public void buildInstallNotification(String packageName) {
        LogUtil.APSD(TAG, "buildInstallNotification");

        PluginDownloadInfo queuedJob = HiPluginDownloadManager
                .getInstance(mContext).getQueue()
                .getActivedDownloadInfo(packageName);
        
        if (queuedJob != null) {
            int status = queuedJob.getCurrentStatus();
            String message = null;
            // Only status 21 changes anything. onStateChanged also sends status 11 here, and such
            // a job passes through unchanged.
            if (status == 21) {
                message = mContext.getString(R.string.installing);
                
                if(mNotification != null){
                    mNotification.contentView.setTextViewText(R.id.app_name,
                            queuedJob.getPluginName());
                    mNotification.contentView.setTextViewText(
                            R.id.download_progress_content, message);
                    // A full bar (100 of 100) marks that downloading is done and installing has
                    // begun.
                    mNotification.contentView.setProgressBar(R.id.download_progress,
                            100, 100, false);
                    if (mNotifManager != null) {
                        mNotifManager.notify(queuedJob.getNotificationId(), mNotification);
                    }
                }
            }
        }
    }

    /**
     * Untracking happens even when no job is queued. The notification is removed only while the
     * job is still queued, which holds for status 2 because the manager dequeues only on other
     * states.
     */
    public void cancel(String packageName) {
        removePackageName(packageName);
        PluginDownloadInfo queuedJob = HiPluginDownloadManager
                .getInstance(mContext).getQueue()
                .getActivedDownloadInfo(packageName);
        if (queuedJob != null) {
            mNotifManager.cancel(queuedJob.getNotificationId());
        }
    }

    /**
     * 每到一个百分比才更新相关的数据
     */
    @Override
    public void onDownloadUpdate(String packageName, long totalBytes,
            long currentBytes) {

        if (packageNameList.contains(packageName)) {
            if (totalBytes > 0) {
                int oldProgress = mProgress;
                // Integer division on longs before the cast. For example, 512 of 2048 bytes gives
                // 100*512/2048 = 25.
                mProgress = (int) (100 * currentBytes / totalBytes);
                // Reposts only when the whole percent changes, so one download posts at most about
                // 101 updates.
                if (mProgress != oldProgress) {
                    refreshDownloadNotification(packageName, totalBytes,
                            currentBytes, mProgress);
                }
            }
        }
    }

    @Override
    public void onStateChanged(String packageName, int status) {
        if (packageNameList.contains(packageName)) {
            // Status 20 is a deliberate no-op, and any status not listed is also ignored.
            switch (status) {
                // 插件更新中
                case 20:
                    break;
                // 安装中
                case 11:
                case 21:
                    buildInstallNotification(packageName);
                    break;
                // 已安装
                case 2:
                    cancel(packageName);
                    break;
                // 异常
                case 14:
                case 24:
                    buildErrorNotification(packageName);
                    break;
            }
        }
    }

    public void refreshDownloadNotification(String packageName, long totalSize,
            long currentSize, int percent) {
        LogUtil.APSD(TAG, "refreshDownloadNotification --> totalSize : " + totalSize
                + " curSize : " + currentSize + " progress : " + percent);
        PluginDownloadInfo queuedJob = HiPluginDownloadManager
                .getInstance(mContext).getQueue()
                .getActivedDownloadInfo(packageName);
        if (queuedJob != null) {
            String currentSizeText = FileUtil.formatFileSize(currentSize);
            String totalSizeText = FileUtil.formatFileSize(totalSize);
            // Fills the download_progress_text pattern with the percent and then the formatted
            // current and total sizes, in that order.
            String info = String.format(
                    mContext.getString(R.string.download_progress_text),
                    percent, currentSizeText, totalSizeText);

            if (mNotification != null) {
                mNotification.contentView.setTextViewText(R.id.app_name,
                        queuedJob.getPluginName());
                mNotification.contentView.setTextViewText(
                        R.id.download_progress_content, info);
                mNotification.contentView.setProgressBar(R.id.download_progress,
                        100, percent, false);
                if (mNotifManager != null) {
                    mNotifManager.notify(queuedJob.getNotificationId(), mNotification);
                }
            }
        }
    }

    /**
     * Returns true only if the package was being tracked.
     */
    public boolean removePackageName(String packageName) {
        return packageNameList.remove(packageName);
    }
}
