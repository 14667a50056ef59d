/*
 * Drives the updating of web app packages. A version request is queued with the download manager,
 * and the server's JSON answer decides whether a zip is downloaded. The finished zip is renamed,
 * unzipped into the app's root folder and recorded in the local app table. One shared listener
 * receives the callbacks for both version requests and package downloads, and tells them apart by
 * whether text arrived. Each step writes a status to the app's row through AppLocalDao, and the
 * Handler from setUIHandler, when set, gets progress, success and failure messages. The static
 * currentAppKey and forceUpdating decide whether a finished zip is unzipped at once or only has
 * its path recorded.
 */
package com.baidu.hi.webapp.update;

import android.content.ContentValues;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.file.config.FileStatus;
import com.baidu.hi.file.webapp.FileOperationCallback;
import com.baidu.hi.file.webapp.WebappFileManager;
import com.baidu.hi.net.download.DownloadListener;
import com.baidu.hi.net.download.DownloadManager;
import com.baidu.hi.net.download.GroupDownloadTask;
import com.baidu.hi.net.download.SimpleDownloadTask;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.dao.AppLocalDao;
import com.baidu.hi.webapp.data.entity.AppEntity;
import com.baidu.hi.webapp.utils.WebAppUtils;

import java.io.File;

import org.json.JSONObject;

public class WebAppUpdater {
    /**
     * log标签
     */
    static final String TAG = WebAppUpdater.class.getSimpleName();
    /**
     * 单例
     */
    private static volatile WebAppUpdater instance;
    /**
     * 升级检查线程
     */
    private static UpgradeChecker upgradeChecker = null;
    /**
     * 记录当前打开的APP
     */
    static String currentAppKey = null;
    /**
     * 用于判断是否是强制更新
     */
    static boolean forceUpdating = false;
    /**
     * 下载界面的handler
     */
    Handler mUIHandler = null;
    /**
     * 下载与版本的监听
     */
    final DownloadListener<String> listener = new DownloadListener<String>() {
        /**
         * The manager starts a package download with status 2 (downloading).
         */
        @Override
        public void onStart(String appKey, String url, int status) {
            downloadStatusChanged(appKey, url, status);
        }

        @Override
        public void onProgress(String appKey, String url, int progress) {
            progressUpdated(appKey, url, progress);
        }

        /**
         * Reached only for a paused task that had no network.
         */
        @Override
        public void onResult(String appKey, String url, boolean success) {
            downloadCanceled(appKey, url, false);
        }

        /**
         * A package download ends with no text (status 3, done); a version request with the
         * server's answer.
         */
        @Override
        public void onReceive(String appKey, String url, String val) {
            // The downloadSuccess method drops empty text, so an empty server answer changes
            // nothing and reaches no UI.
            if (val == null) {
                downloadStatusChanged(appKey, url, 3);
            } else {
                downloadSuccess(appKey, url, val);
            }
        }

        @Override
        public void onError(String appKey, String url, int error) {
            downloadFailure(appKey, url, error);
        }

        public void downloadCanceled(String appKey, String url, boolean isOriginalTaskCancel) {

        }

        /**
         * 版本状态变更时的操作，方便下载后进行zip的解压操作
         */
        public void downloadStatusChanged(String appKey, String url, int status) {
            LogUtil.d(TAG, "DownloadResponseListener::downloadStatusChanged appKey: " + appKey + " url: " + url + " status: " + status);
            // Callbacks with no app key are ignored, because every step below reads or writes the
            // row by that key.
            if (TextUtils.isEmpty(appKey)) {
                return;
            }
            switch (status) {
                // 下载Zip文件成功
                case 3: {
                    // Status 3 is written before the url check, so a callback with an empty url
                    // still leaves the row marked as downloaded, with nothing renamed or unzipped.
                    updateStatus(appKey, 3);
                    if (TextUtils.isEmpty(url)) {
                        LogUtil.e(TAG, "downloadStatusChanged url is null.");
                        return;
                    }
                    // onDownloadSuccess queued the file as N + ".temp", where N comes from
                    // getFileName, so it sits at downloadDir + N + ".temp" and is renamed to N.
                    // After that, realDownloadPath names the finished zip.
                    String fileName = WebAppUtils.getFileName(url);
                    String realDownloadPath = WebAppUtils.downloadDir + fileName;
                    String currentZipFilePath = realDownloadPath + ".temp";
                    WebAppUtils.renameFile(currentZipFilePath, fileName);
                    // When this app is the one currently open and the update is not forced, the
                    // zip is not unpacked. Only its path is stored in download_path and the row
                    // stays at status 3. A forced update, or any other app, is unpacked right
                    // away.
                    if (!TextUtils.isEmpty(currentAppKey) && currentAppKey.equals(appKey) && !forceUpdating) {
                        // 如果该应用正在运行，则先不执行解压操作
                        LogUtil.d(TAG, "WebApp::STATUS_DOWNLOAD_SUCCESS but APP is running.");
                        // 将目录更新一次
                        updateDownloadPath(appKey, realDownloadPath);
                    } else {
                        // 解压文件
                        LogUtil.d(TAG, "WebApp::STATUS_DOWNLOAD_SUCCESS To UNZIP FILE。");
                        unzipApp(appKey, realDownloadPath);
                    }
                }
                break;
                // 正在下载Zip文件
                case 2: {
                    // Only statuses 2 and 3 touch the row; any other status from the manager is
                    // ignored.
                    updateStatus(appKey, 2);
                }
                break;
                default:
                    break;
            }
        }


        /**
         * 每次进度更新后，用于发送handler
         */
        public void progressUpdated(String appKey, String url, int progress) {
            LogUtil.d(TAG, "DownloadResponseListener::progressUpdated url: " + url + " progress: " + progress);
            // Progress reaches a UI only while a handler is set; notifyProgress checks the handler
            // again.
            if (mUIHandler != null) {
                notifyProgress(progress);
            }
        }

        /**
         * 下载失败后，将下载状态变更
         */
        public void downloadFailure(String appKey, String url, int errorCode) {
            LogUtil.d(TAG, "DownloadResponseListener::downloadFailure appKey: " + appKey + " url: " + url + " errorCode: " + errorCode);
            if (TextUtils.isEmpty(appKey)) {
                return;
            }
            // The row is reset before the UI hears of the failure, so a screen that reloads on the
            // message sees the cleared state.
            resetDownloadState(appKey);
            if (mUIHandler != null) {
                notifyUpdateFailure();
            }
        }


        /**
         * 返回升级结果后，用于下载zip文件
         */
        public void downloadSuccess(String appKey, String url, String jsonString) {
            LogUtil.d(TAG, "DownloadResponseListener::downloadSuccess appKey: " + appKey + " message: " + jsonString);
            // Both the key and the answer are needed: the key finds the row, and the answer
            // decides whether a package is downloaded.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(jsonString)) {
                return;
            }
            onDownloadSuccess(appKey, jsonString);
        }

    };
    /**
     * 下载管理
     */
    final DownloadManager downloader;

    private WebAppUpdater() {
        // Each updater owns one DownloadManager, which queues both the version requests and the
        // package downloads.
        downloader = new DownloadManager();
    }


    /**
     * 将新的app存入数据库
     */
    private void saveAppEntity(AppEntity appEntity) {
        AppLocalDao.getInstance().replace(appEntity);
    }

    /**
     * 懒汉模式的单例
     */
    public static WebAppUpdater getInstance() {
        // Double-checked creation. Because instance is volatile, a thread that sees it non-null
        // also sees the downloader set in the constructor.
        if (instance == null) {
            synchronized (WebAppUpdater.class) {
                if (instance == null) {
                    instance = new WebAppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * 启动下载线程
     */
    private boolean startDownload(String appKey, String url, String destFileName, String destFolder) {
        // 将appkey作为临时的tag
        GroupDownloadTask<String> task = new GroupDownloadTask<>(appKey,
                "temp_download_file@" + appKey,
                url, destFileName, destFolder);
        task.setListener(listener);
        // Returns whether the manager accepted the task. onDownloadSuccess records the pending
        // version only when this is true.
        return downloader.enqueue(task);
    }


    /**
     * 从服务器获取最新的版本
     */
    public void requestLatestVersion(final String appKey, final boolean isForceUpdate) {
        // Runs on TaskExecutor because it reads the database. Only apps whose row exists, has
        // status 5 and has a non-zero mime_type are checked. A forced request sends version 0
        // (upgradeUrl + "?version=0"); otherwise the stored version_code is sent, for example
        // "?version=12". forceUpdating is static and is set before the request is queued, so the
        // latest request decides it for whichever download finishes next.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppLocalDao dao = AppLocalDao.getInstance();
                AppEntity appEntity = dao.findByAppKey(appKey);
                LogUtil.d(TAG, "WebApp::requestLatestVersionFromServer --->" + appEntity);
                if (appEntity == null || appEntity.getStatus() != 5
                        || appEntity.getMimeType() == 0) {
                    return;
                }
                String url;
                if (isForceUpdate) {
                    url = appEntity.getUpgradeUrl() + "?version=" + 0;
                    // 强制更新
                    forceUpdating = true;
                } else {
                    url = appEntity.getUpgradeUrl() + "?version=" + appEntity.getVersionCode();
                    forceUpdating = false;
                }
                SimpleDownloadTask<String> task = new SimpleDownloadTask<>(appKey, url);
                task.setListener(listener);
                //获取最新版本号，之后交由DownloadResponseListener处理
                downloader.enqueue(task);

            }
        });
    }

    /**
     * 变更运用的状态
     */
    void updateStatus(String appKey, int status) {
        // Status 6 is never stored: it resets the row to status 0 with next_version -1 and an
        // empty download_path. Status 5 also moves next_version into version_code and stamps
        // last_update_time in milliseconds: version_code 12 with next_version 13 ends as
        // version_code 13 and next_version -1. Any other status is written as given.
        ContentValues values = new ContentValues();
        // 更新失败
        if (status == 6) {
            values.put("status", 0);
            values.put("next_version", -1);
            values.put("download_path", "");
        } else {
            values.put("status", status);
        }
        // 解压完成
        if (status == 5) {
            AppLocalDao dao = AppLocalDao.getInstance();
            AppEntity appEntity = dao.findByAppKey(appKey);
            values.put("last_update_time", System.currentTimeMillis());
            values.put("version_code", appEntity.getNextVersion());
            values.put("next_version", -1);
            values.put("download_path", "");
        }
        AppLocalDao.getInstance().update(appKey, values);
    }

    /**
     * 通知UI更新成功
     */
    void notifyUpdateSuccess() {
        if (mUIHandler != null) {
            // The UI tells success, failure and progress apart only by the what codes 101, 102 and
            // 103 sent by these notify methods.
            mUIHandler.sendEmptyMessage(101);
        }
    }

    /**
     * 通知UI更新失败
     */
    void notifyUpdateFailure() {
        if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(102);
        }
    }

    /**
     * 当数据有更新的时候就变更文件的路径
     */
    void updateDownloadPath(String appKey, String realDownloadPath) {
        // Only download_path changes. The status stays at whatever the caller last wrote, which is
        // 3 on the path for an app that is running.
        ContentValues values = new ContentValues();
        values.put("download_path", realDownloadPath);
        AppLocalDao dao = AppLocalDao.getInstance();
        dao.update(appKey, values);
    }

    /**
     * 获得返回的更新信息之后，处理下载任务
     */
    void onDownloadSuccess(String appKey, String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // 返回错误信息
            int errCode = jsonObject.optInt("ec", 0);
            // A non-zero ec ends handling with a failure notice, and the row is left unchanged.
            if (errCode != 0) {
                LogUtil.e(TAG, "downloadSuccess Json error code: " + errCode);
                if (mUIHandler != null) {
                    notifyUpdateFailure();
                }
                return;
            }
            // 最新版本ID
            int nextVersionCode = jsonObject.optInt("version", 0);
            // 更新文件的url
            String updateUrl = jsonObject.optString("update_url");
            // A version of 0 or less, or a missing update_url, means there is nothing to fetch, so
            // only the check time is stamped.
            if (nextVersionCode <= 0 || TextUtils.isEmpty(updateUrl)) {
                // 没有新版本时也记录检查时间
                WebAppUtils.setTimeStamp(appKey);
            } else {
                // 根据url生成文件名
                String downloadFileName = WebAppUtils.getFileName(updateUrl) + ".temp";
                // The zip goes into downloadDir under its url-derived name plus ".temp".
                // downloadStatusChanged strips that suffix once status 3 arrives.
                boolean ifSuccess = startDownload(appKey, updateUrl, downloadFileName, WebAppUtils.downloadDir);
                if (ifSuccess) {
                    // Status 1 and the server's version are saved only after the manager has
                    // accepted the download. updateStatus(5) later copies next_version into
                    // version_code.
                    AppLocalDao dao = AppLocalDao.getInstance();
                    AppEntity info = dao.findByAppKey(appKey);
                    if (info != null) {
                        info.setStatus(1);
                        info.setNextVersion(nextVersionCode);
                        // 放入数据库
                        saveAppEntity(info);
                    }
                }
            }
            LogUtil.d(TAG, "downloadSuccess Json errCode: " + errCode + " nextVersionCode: " + nextVersionCode + " updateUrl: " + updateUrl);
        } catch (Exception e) {
            // JSON parse errors and any other exception are logged, and the row and the UI get no
            // update.
            LogUtil.e(TAG, "downloadSuccess Json error.");
            e.printStackTrace();
        }
    }

    /**
     * 对于zip文件进行解压
     */
    void unzipApp(final String appKey, final String filePath) {
        // Sets status 4, then asks WebappFileManager for the current user's root folder of this
        // app, then decompresses the zip into it. Both steps are asynchronous and report through
        // nested callbacks. Either failure stores status 6, which resets the row to 0, and
        // notifies failure. The zip is deleted after any decompress attempt, but kept if the root
        // folder lookup fails.
        updateStatus(appKey, 4);
        WebappFileManager.getInstance().readWebappRoot(
                HiApplication.context, AccountManager2.getInstance().getUid(), appKey,
                new FileOperationCallback() {
                    @Override
                    public void onFailure(FileStatus status, String message) {
                        LogUtil.d(TAG, "unzipFile::getAppPath onFail message: " + message);
                        updateStatus(appKey, 6);
                        if (mUIHandler != null) {
                            notifyUpdateFailure();
                        }
                    }

                    @Override
                    public void onSuccess(String path) {
                        LogUtil.d(TAG, "unzipFile::getAppPath onSuccess path: " + path);
                        WebappFileManager.getInstance().decompressFile(
                                filePath,
                                path,
                                true, new FileOperationCallback() {
                                    @Override
                                    public void onFailure(FileStatus status, String message) {
                                        LogUtil.d(TAG, "unzipFile::decompressFile onFail FileStatus: " + status + " message: " + message);
                                        updateStatus(appKey, 6);
                                        WebappFileManager.getInstance().deleteFile(filePath, null);
                                        if (mUIHandler != null) {
                                            notifyUpdateFailure();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String message) {
                                        LogUtil.d(TAG, "unzipFile::decompressFile onSuccess message: " + message);
                                        // Status 5 moves next_version into version_code and clears
                                        // download_path before the zip file is removed and the
                                        // check time is stamped.
                                        updateStatus(appKey, 5);
                                        WebappFileManager.getInstance().deleteFile(filePath, null);
                                        WebAppUtils.setTimeStamp(appKey);
                                        if (mUIHandler != null) {
                                            notifyUpdateSuccess();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * 下载失败时，重置update的状态
     */
    void resetDownloadState(String appKey) {
        // Only rows with mime_type 2 are reset; any other row keeps its status and path. The reset
        // sets status 0 and next_version -1, deletes any file at the stored download_path (such as
        // a zip kept for a running app), and writes the whole row back through replace.
        AppLocalDao dao = AppLocalDao.getInstance();
        AppEntity info = dao.findByAppKey(appKey);
        if (info.getMimeType() == 2) {
            info.setStatus(0);
            info.setNextVersion(-1);
            String localFilePath = info.getDownloadPath();
            if (!TextUtils.isEmpty(localFilePath)) {
                File tempFile = new File(localFilePath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            info.setDownloadPath("");
            saveAppEntity(info);
        }
    }

    /**
     * 设置传递数据的handler
     * 可以通过此handler来更新进度条或者结果
     */
    public void setUIHandler(Handler mUIHandler) {
        this.mUIHandler = mUIHandler;
    }

    void notifyProgress(int progress) {
        if (mUIHandler != null) {
            // The progress value travels in arg1: a progress of 40 becomes a message with what 103
            // and arg1 40.
            mUIHandler.obtainMessage(103, progress, 0).sendToTarget();
        }
    }


    /**
     * 自动检测升级的任务
     */
    private class UpgradeChecker implements Runnable {
        WebAppUpdater manager;
        private String appKey;

        @Override
        public void run() {
            // Nothing is checked unless there is a current account, eapps are enabled and a
            // network is available.
            if (AccountManager2.getInstance().getCurrentAccount() == null) {
                return;
            }
            if (!EappManager2.getInstance().isEappEnabled()) {
                return;
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                return;
            }
            LogUtil.d(TAG, "detectUpgradeAutomatically start...");
            manager.requestLatestVersion(appKey, false);
            // The check time is stamped right after the request is queued, before any server
            // answer arrives, and whether or not a newer version is found.
            WebAppUtils.setTimeStamp(appKey);
        }


    }
}
