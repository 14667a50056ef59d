/*
 * Tracks plugin download and install jobs in a queue and turns the plugin install API's state and
 * progress callbacks into job updates, download-screen launches and calls to registered
 * HiPluginDownloadCallback listeners. addStateChangeListener enqueues a job, subscribes the shared
 * state listener for that package and can start the install. The listener then records each status
 * and byte count on the queued job, reopens HiPluginDownloadActivity for downloading or
 * waiting-for-WiFi states, and unsubscribes and dequeues the package on not-installed, paused,
 * error or no-data states. The singleton keeps one static context, which each getInstance call
 * replaces, and uses it for every API call and activity launch.
 */
package com.baidu.hi.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.hi.plugin.download.PluginDownloadInfo;
import com.baidu.hi.plugin.download.PluginDownloadQueue;
import com.baidu.hi.plugin.ui.HiPluginDownloadActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginInstallManager.DownloadProgressData;
import com.baidu.searchbox.aps.center.install.api.PluginStateChangeListener;

import java.util.ArrayList;

public class HiPluginDownloadManager {
    
    private static final String TAG = "HiPluginDownloadManager";
    
    /**
     * Intent extra keys that startDownloadActivity uses to pass the package name, plugin name and
     * int status to HiPluginDownloadActivity.
     */
    public static final String INTENT_EXTRA_PACKAGE_NAME = "plugin_package_name";
    public static final String INTENT_EXTRA_PLUGIN_NAME = "plugin_name";
    public static final String INTENT_EXTRA_PLUGIN_DOWNLOAD_STATUS = "plugin_download_status";

    /**
     * Receives job events. Calls arrive only for packages that still have an active job in the
     * queue, and onDownloadUpdate arrives only when the total size is positive.
     */
    public interface HiPluginDownloadCallback {
        /**
         * 状态变化监听
         * 
         * @param packageName
         * @param status
         * 
         */
        public void onStateChanged(String packageName, int status);
        
        /**
         * 下载进度变化监听
         * 
         * @param packageName
         * @param totalBytes （大于0时有效）
         * @param currentBytes
         * 
         */
        public void onDownloadUpdate(String packageName, long totalBytes, long currentBytes);
    }
    
    /**
     * Shared by all calls and overwritten on each getInstance, so API calls and activity launches
     * use whichever context was passed in last.
     */
    private static Context mContext;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HiPluginDownloadManager mInstance = null;
    /**
     * Lock held by registerCallback and unregisterCallback while they change the registrants list.
     */
    private Object mObject = new Object();
    private ArrayList<HiPluginDownloadCallback> registrants = new ArrayList<HiPluginDownloadCallback>();
    /**
     * Active jobs, looked up by package name by the listener, by addStateChangeListener and by
     * startInstall, and read by the notifier through getQueue.
     */
    private PluginDownloadQueue mQueue;
    
    /**
     * 监听安装回调对象.<br>
     * 在onResult()方法中完成安装结果处理
     */
    private PluginInstallCallback mInstallCallback = new PluginInstallCallback() {

        /**
         * 安装结果回调
         * 
         * @param packageName 插件包名
         * @param result      安装结果标识，安装成功、安装失败、需要重启、取消安装等
         * @param info        安装结果描述信息
         */
        @Override
        public void onResult(String packageName, int result, String info) {
            String status;
            // 对应结果的标题资源，暂未使用
            int titleResId;
            // Any result code other than 1 to 4 is logged as "unknown".
            switch (result) {
                case 4:
                    status = "RESULT_CODE_CANCEL";
                    titleResId = R.string.aps_center_plugin_notification_install_failed_title;
                    break;
                case 1:
                    status = "RESULT_CODE_SUCCESS";
                    titleResId = R.string.aps_center_plugin_notification_install_success_title;
                    break;
                case 2:
                    status = "RESULT_CODE_FAIL";
                    titleResId = R.string.aps_center_plugin_notification_install_failed_title;
                    break;
                case 3:
                    status = "RESULT_CODE_NEED_RESTART";
                    titleResId = R.string.aps_center_plugin_state_restart;
                    break;
                default:
                    status = "unknown";
                    titleResId = R.string.aps_center_plugin_notification_install_failed_title;
                    break;
            }
            
            LogUtil.APSD(TAG, "PluginInstallCallback.onResult packageName: " + packageName + " result: " + result + " status: " + status +
                    " info: " + info);
        }

    };
    
    /**
     * One listener instance is registered for every package, so packageName is what tells the
     * events of different jobs apart.
     */
    private PluginStateChangeListener mPluginStateChangListener = new PluginStateChangeListener() {
        
        @Override
        public void onStateChanged(String packageName, int status) {
            String info = "UNKNOWN";
            boolean removeStateChangeListener = false;    //需要移除监听的状态标记
            boolean showDownloadUI = false;                //需要显示下载界面的状态标记
            // A code that is not listed, such as 4, keeps info "UNKNOWN" and both flags false, so
            // the job is still updated and the registrants told, but the subscription stays.
            switch (status) {
                //未安装
                case 1:
                    info = "INSTALL_STATE_CODE_NOT_INSTALL";
                    removeStateChangeListener = true;
                    break;
                //已安装
                case 2:
                    info = "INSTALL_STATE_CODE_INSTALLED";
                    removeStateChangeListener = false;
                    break;
                //有更新
                case 3:
                    info = "INSTALL_STATE_CODE_HAS_UPDATE";
                    removeStateChangeListener = false;
                    break;
                //静默安装下载中
                case 10:
                    info = "INSTALL_STATE_CODE_INSTALL_DOWNLOADING";
                    removeStateChangeListener = false;
                    showDownloadUI = true;
                    break;
                //静默安装安装中
                case 11:
                    info = "INSTALL_STATE_CODE_INSTALL_INSTALLING";
                    removeStateChangeListener = false;
                    break;
                //静默安装暂停
                case 12:
                    info = "INSTALL_STATE_CODE_INSTALL_PAUSE";
                    removeStateChangeListener = true;
                    break;
                //静默安装等待 WiFi
                case 13:
                    info = "INSTALL_STATE_CODE_INSTALL_NET_DATA";
                    removeStateChangeListener = false;
                    showDownloadUI = true;
                    break;
                //静默安装异常
                case 14:
                    info = "INSTALL_STATE_CODE_INSTALL_ERROR";
                    removeStateChangeListener = true;
                    break;
                //插件更新中
                case 20:
                    info = "INSTALL_STATE_CODE_UPDATE_DOWNLOADING";
                    removeStateChangeListener = false;
                    break;
                //插件更新安装中
                case 21:
                    info = "INSTALL_STATE_CODE_UPDATE_INSTALLING";
                    removeStateChangeListener = false;
                    break;
                //插件更新暂停
                case 22:
                    info = "INSTALL_STATE_CODE_UPDATE_PAUSE";
                    removeStateChangeListener = true;
                    break;
                //插件更新等待 WiFi
                case 23:
                    info = "INSTALL_STATE_CODE_UPDATE_NET_DATA";
                    removeStateChangeListener = false;
                    showDownloadUI = true;
                    break;
                //插件更新异常
                case 24:
                    info = "INSTALL_STATE_CODE_UPDATE_ERROR";
                    removeStateChangeListener = true;
                    break;
                //没有收到安装信息
                case 0:
                    info = "INSTALL_STATE_CODE_NO_DATA";
                    removeStateChangeListener = true;
                    break;
            }
            
            // Only a package that still has a queued job is updated and forwarded. The removal
            // step below runs even when there is no job.
            PluginDownloadInfo queuedJob = mQueue.getActivedDownloadInfo(packageName);
            if (queuedJob != null) {
                queuedJob.setCurrentStatus(status);
                
                //需要显示下载界面
                if (showDownloadUI) {
                    // Only states 10, 13 and 23 set showDownloadUI, so the download screen is
                    // relaunched each time one of them is reported.
                    startDownloadActivity(mContext, packageName, queuedJob.getPluginName(),
                            status);
                }
                // Registrants are told before any removal below, so a registrant that looks up the
                // job, such as the notifier handling error state 14 or 24, still finds it in the
                // queue.
                for (int i = 0; i < registrants.size(); i++) {
                    registrants.get(i).onStateChanged(packageName, status);
                }
            }
            
            //需要移除监听
            if (removeStateChangeListener) {
                // Unsubscribing also drops the queued job, so a later addStateChangeListener for
                // the same package queues a fresh job and subscribes again.
                removeStateChangeListener(packageName);
            }
            
            LogUtil.APSD(TAG, "PluginStateChangeListener.onStateChanged packageName: " + packageName + " status: " + status +
                    " info: " + info);
        }
        
        @Override
        public void onDownloadUpdate(String packageName, DownloadProgressData downloadProgress) {
            // Progress with an unknown total (0 or less), or no data at all, is dropped without
            // being logged.
            if (downloadProgress != null && downloadProgress.totalBytes > 0) {
                long totalBytes = downloadProgress.totalBytes;
                long currentBytes = downloadProgress.currentBytes;
                
                PluginDownloadInfo queueJob = mQueue.getActivedDownloadInfo(packageName);
                if (queueJob != null) {
                    // The sizes are saved on the job before the fan-out, so listeners that read
                    // the job see the same numbers they are passed.
                    queueJob.setCurrentSize(currentBytes);
                    queueJob.setTotalSize(totalBytes);
                
                    for (int i = 0; i < registrants.size(); i++) {
                        registrants.get(i).onDownloadUpdate(packageName, totalBytes, currentBytes);
                    }
                }
                
                LogUtil.APSD(TAG, "PluginStateChangeListener.onDownloadUpdate packageName: " + packageName + " totalBytes: " + totalBytes + " currentBytes: " + currentBytes);
            }
        }
    };

    /**
     * Each instance owns its own queue. Callers that use getInstance share one queue.
     */
    public HiPluginDownloadManager() {
        mQueue = new PluginDownloadQueue();
    }

    /**
     * The context is set after the lock is released, on every call including the first, and
     * replaces the one stored before.
     */
    public static HiPluginDownloadManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HiPluginDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new HiPluginDownloadManager();
                }
            }
        }
        mContext = context;
        return mInstance;
    }

    /**
     * Queues a new job and subscribes the state listener. When queueDownload rejects the job,
     * nothing is subscribed or started again; instead the package's existing job is looked up and
     * the download screen is reopened if its last status calls for it.
     */
    public void addStateChangeListener(String packageName, String pluginName, boolean startInstall) {
        PluginDownloadInfo pluginInfo = new PluginDownloadInfo(packageName);
        // The cast keeps only the low 32 bits of the current time in milliseconds. The result
        // later serves as the notifier's notification id.
        pluginInfo.setNotificationId((int) System.currentTimeMillis());
        pluginInfo.setPluginName(pluginName);
        // 初始状态：未安装
        pluginInfo.setCurrentStatus(1);
        
        if (mQueue.queueDownload(pluginInfo)) {
            LogUtil.APSD(TAG, "addStateChangeListener start... queuedJob: " + pluginInfo);
            
            // The listener is subscribed before the install starts, so it can receive the state
            // changes the install produces.
            HiPluginAPIManager.getInstance().addStateChangeListener(mContext, packageName,
                    mPluginStateChangListener);
            
            if (startInstall) {
                HiPluginAPIManager.getInstance().startInstall(mContext, packageName, mInstallCallback);
            }
        } else {
            PluginDownloadInfo queuedJob = mQueue.getActivedDownloadInfo(packageName);
            if (queuedJob != null) {
                LogUtil.APSD(TAG, "addStateChangeListener restart... queuedJob: " + queuedJob);

                int status = queuedJob.getCurrentStatus();
                if (isDisplayDownloadUI(status)) {
                    startDownloadActivity(mContext, packageName, pluginName, status);
                }
            }
        }
    }
    
    public PluginDownloadQueue getQueue() {
        return mQueue;
    }
    
    /**
     * 未安装、等待 WiFi、下载中、安装中的状态需要显示下载界面
     */
    public static boolean isDisplayDownloadUI(int status) {
        return status == 1
                || status == 13
                || status == 23
                || status == 10
                || status == 20
                || status == 11
                || status == 21;
    }

    /**
     * There is no duplicate check. A callback added twice is called twice for each event, and a
     * single unregisterCallback removes only one copy.
     */
    public void registerCallback(HiPluginDownloadCallback callback) {
        synchronized (mObject) {
            registrants.add(callback);
        }
    }
    
    /**
     * Undoes both parts of addStateChangeListener: the API subscription and the queued job.
     */
    public void removeStateChangeListener(String packageName){
        HiPluginAPIManager.getInstance().removeStateChangeListener(mContext, packageName,
                mPluginStateChangListener);
        mQueue.removeDownload(packageName);
    }
    
    /**
     * 起插件下载Activity
     * 
     * @param context
     * @param packageName
     * @param pluginName
     * @param status
     */
    public void startDownloadActivity(Context context, String packageName, String pluginName,
            int status) {
        // The context is cast to Activity to suppress the transition animation. A non-Activity
        // context starts the activity with the default transition.
        if (context != null) {
            LogUtil.APSD(TAG, "startDownloadActivity packageName: " + packageName + "|" + pluginName + "|" + status);
            Intent intent = new Intent(context, HiPluginDownloadActivity.class);
            // NEW_TASK is required when the context is not an Activity, for example an application
            // context, because startActivity would otherwise throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(INTENT_EXTRA_PACKAGE_NAME, packageName);
            intent.putExtra(INTENT_EXTRA_PLUGIN_NAME, pluginName);
            intent.putExtra(INTENT_EXTRA_PLUGIN_DOWNLOAD_STATUS,
                    status);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity)context).overridePendingTransition(0, 0);
            }
        } else {
            LogUtil.APSE(TAG, "startDownloadActivity context null.");
        }
    }
    
    /**
     * Does not start an install itself. It only opens the download screen: with the queued job's
     * status when that status calls for the screen, or with status 1 (not installed) when no job
     * is queued.
     */
    public void startInstall(String packageName, String pluginName){
        PluginDownloadInfo queuedJob = mQueue.getActivedDownloadInfo(packageName);
        if (queuedJob != null) {
            LogUtil.APSD(TAG, "startInstall queuedJob: " + queuedJob);

            int status = queuedJob.getCurrentStatus();
            if (isDisplayDownloadUI(status)) {
                startDownloadActivity(mContext, packageName, pluginName, status);
            }
        } else {
            LogUtil.APSD(TAG, "startInstall packageName: " + packageName);
            startDownloadActivity(mContext, packageName, pluginName, 1);
        }
    }

    /**
     * Removes a single occurrence, under the same lock that registerCallback uses.
     */
    public void unregisterCallback(HiPluginDownloadCallback callback) {
        synchronized (mObject) {
            registrants.remove(callback);
        }
    }
}
