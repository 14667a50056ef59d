/*
 * Runs the actions of a per-package plugin install state machine: checking the package against
 * server data, preparing and retrying downloads, installing the downloaded file, pausing,
 * cancelling, and reporting each outcome. Each package's mutable InstallState and its
 * PluginInstallController come from InstallStateManager by package name, and every method changes
 * that shared object or applies a numbered stage on the controller. A normal run goes executeInit,
 * then checkNetworkState, requestPluginList and handlePluginListResponse, then handleInstallStart,
 * which applies stage 10. Later stages call startDownload, whose result handleErrorCode maps to a
 * stage, then onDownloadSuccess, then handleInstalled. Network callbacks change netCheckState only
 * while holding the controller's lock.
 */
package com.baidu.searchbox.aps.center.install.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.db.PluginCache;
import com.baidu.searchbox.aps.base.db.PluginControl;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.manager.PluginReportManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.center.db.manager.PluginDBManager;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.facade.PluginInstallProcessor;
import com.baidu.searchbox.aps.center.install.patch.PatchInstallManager;
import com.baidu.searchbox.aps.center.install.patch.PatchInstallManager.PatchInstallInfo;
import com.baidu.searchbox.aps.center.install.stage.InstallStageFactory;
import com.baidu.searchbox.aps.center.install.type.InstallType;
import com.baidu.searchbox.aps.center.install.type.PatchDownloadType;
import com.baidu.searchbox.aps.center.install.type.PauseType;
import com.baidu.searchbox.aps.center.install.type.ResumeType;
import com.baidu.searchbox.aps.download.PluginDownloadManager;
import com.baidu.searchbox.aps.net.PluginActionTaskHelper;
import com.baidu.searchbox.aps.net.PluginList;
import com.baidu.searchbox.aps.net.PluginListCallback;
import com.baidu.searchbox.aps.net.PluginNetData;
import com.baidu.searchbox.aps.net.PluginNetTask;
import com.baidu.searchbox.aps.net.base.IResponseHandler.ResponseCallback;
import com.baidu.searchbox.aps.net.base.NameValuePair;
import com.baidu.searchbox.aps.net.callback.NetCallbackManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton that holds only the application context. Every piece of per-package state is looked up
 * again by package name on each call, so no other field needs to be kept here.
 */
public final class PluginInstallAction {
    private Context appContext;
    private static PluginInstallAction instance;

    private PluginInstallAction(Context context) {
        // Keeps the application context rather than the caller's context, because this instance
        // lives as long as the process.
        appContext = context.getApplicationContext();
    }
    /************** 外部下载安装专用 ****************/
    public static PluginInstallAction getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance. After the first
        // call, the context argument is ignored.
        if (instance == null) {
            synchronized (PluginInstallAction.class) {
                if (null == instance) {
                    instance = new PluginInstallAction(context);
                }
            }
        }
        return instance;
    }
    /**
     * 外部下载安装状态机事件分发器
     * 调用前请务必加锁该状态机的锁
     */
    public void dispatchInstallState(PluginInstallController controller) {
        // Branches on the type of the current stage. Type 1 dispatches event 0. Types 2 and 5 both
        // apply stage 7. Type 3 applies stage 11. Every other type, including 4, leaves the
        // controller untouched.
        switch (InstallStageFactory.getStageType(controller.getCurrentStage())) {
            case 1:
                if (BaseConfiger.isDebug()) {
                    Log.d("PluginInstallAction", "sendExternalInstallActionWithoutLock: init state!");
                }
                controller.dispatchEvent(0);
                break;
            case 2:
                if (BaseConfiger.isDebug()) {
                    Log.d("PluginInstallAction", "sendExternalInstallActionWithoutLock: downloading state!");
                }
                controller.applyStage(7);
                break;
            case 3:
                if (BaseConfiger.isDebug()) {
                    Log.d("PluginInstallAction", "sendExternalInstallActionWithoutLock: download pause state!");
                }
                controller.applyStage(11);
                break;
            case 5:
                if (BaseConfiger.isDebug()) {
                    Log.d("PluginInstallAction", "sendExternalInstallActionWithoutLock: unknown state!");
                }
                controller.applyStage(7);
                break;
            default:
                break;
        }
    }
    /************** 状态机action ******************/
    /**
     * 插件下载状态机action：开始下载
     */
    public void startDownload(String packageName) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeStartDownload: packageName=" + packageName);
        }
        // Uses the shared InstallState for this package. prepareDownload returns an int code, and
        // handleErrorCode turns that code into the next stage.
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        int errorCode = PatchInstallManager.getInstance(appContext).prepareDownload(packageName, packageParams);
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeStartDownload: downloadPlugin result is " + errorCode);
        }
        handleErrorCode(packageName, errorCode);
    }

    /**
     * 插件下载状态机action：下载过程中出现问题，进行错误处理或下载成功处理
     */
    private void handleErrorCode(String packageName, int errorCode) {
        // Both the controller and the state are fetched again by package name, so startDownload
        // and startFullDownload share this mapping.
        PluginInstallController controller = InstallStateManager.getInstance(appContext).getStageController(packageName);
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);

        // Codes -6, -4, -3 and -1 mark an auto pause and apply stage 45. Code 1 only marks the
        // auto pause and applies no stage. Code 2 marks it and applies stage 30. Any other code,
        // for example 0 or -2, marks it and applies stage 41.
        switch (errorCode) {
            case -6:
            case -4:
            case -3:
            case -1:
                markAutoPause(packageName);
                controller.applyStage(45);
                break;
            case -5:
                // -5 is the only branch that does not overwrite autoPauseType. It therefore reads
                // whatever handleDownloadPause or markAutoPause stored last: stage 20 for an auto
                // pause, stage 21 for anything else, such as a manual pause.
                if (packageParams.autoPauseType == PauseType.AUTO_PAUSE_PLUGIN) {
                    controller.applyStage(20);
                } else {
                    controller.applyStage(21);
                }
                break;
            case 1:
                markAutoPause(packageName);
                break;
            case 2:
                markAutoPause(packageName);
                controller.applyStage(30);
                break;
            default:
                markAutoPause(packageName);
                controller.applyStage(41);
                break;
        }
    }

    /**
     * 插件下载状态机action：下载成功后，进行安装处理
     */
    public void onDownloadSuccess(String packageName) {
        // Closes the download part that executeInit opened and opens the install part that
        // handleInstalled closes, so the two report pairs stay matched.
        PluginReportManager.getInstance(appContext).reportPart(
                "end_part",
                "plugin_download",
                packageName
        );
        PluginReportManager.getInstance(appContext).reportPart(
                "start_part",
                "plugin_install",
                packageName
        );

        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        PluginInstallController stageController = InstallStateManager.getInstance(appContext).getStageController(packageName);
        // Installs with the same shared InstallState. The returned code picks the stage below.
        int errorCode = PluginInstallProcessor.getInstance(appContext).install(packageName, packageParams);
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeDownloadSuccess: install result is " + errorCode);
        }
        // Java matches case labels by value, so putting default first changes only the
        // fall-through. Code -6 applies stage 1 and then also stage 43. Code -1 applies stage 4.
        // Code 1 leaves the stage unchanged. Every other code, for example 0, applies stage 43.
        switch (errorCode) {
            case -6:
                stageController.applyStage(1);
                // fall through
            default:
                stageController.applyStage(43);
                break;
            case -1:
                stageController.applyStage(4);
                break;
            case 1:
                break;
        }
    }

    /**
     * Applies stage 3 and passes any extra ints through unchanged. With no extras, the array is
     * empty.
     */
    private void notifyStatus(String packageName, int... extraInfo) {
        InstallStateManager.getInstance(appContext).getStageController(packageName).applyStage(3, extraInfo);
    }

    private void notifyPrepare(String packageName) {
        InstallStateManager.getInstance(appContext).getStageController(packageName).applyStage(6);
    }

    /**
     * 重置安装状态，并取得下载、安装信息
     */
    private PatchInstallInfo resetInstallState(String packageName) {
        // Resets the database record first. It then takes the patch record out before
        // InstallStateManager forgets the package. The removed record is returned so callers can
        // still cancel the download by its URL.
        PluginDBManager.getInstance(appContext).handleReset(packageName);
        PatchInstallInfo patchInfo = removeDownloadInfo(packageName);
        InstallStateManager.getInstance(appContext).resetPlugin(packageName);

        return patchInfo;
    }

    private PatchInstallInfo removeDownloadInfo(String packageName) {
        // Returns null when no patch record exists. Every caller checks for null before using
        // downloadUrl.
        PatchInstallInfo patchInfo = PatchInstallManager.getInstance(appContext).getPatchInstallInfo(packageName);
        if (null != patchInfo) {
            PatchInstallManager.getInstance(appContext).removeInfo(patchInfo);
        }
        return patchInfo;
    }
    /************** 状态机工具 ****************/
    public void executeInitError(String packageName, int... parsedParams) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeInitError: packageName=" + packageName
                    + "; parsedParams=" + buildExtraInfo(parsedParams));
        }
        // The error report is sent only when state exists, but stage 3 is applied in either case,
        // carrying the parsed params.
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        if (packageParams != null) {
            PluginReportManager.getInstance(appContext).reportError(
                    5,
                    packageName,
                    "Download Fail Finally With Retry: " + packageParams.retryCount
                            + " | Download Type: " + packageParams.patchDownloadType
                            + " | Install Type: " + packageParams.silentInstallType
                            + " | " + "Init Error!"
            );
        }
        notifyStatus(packageName, parsedParams);
    }
    public void executeInit(String packageName) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeInit: packageName=" + packageName);
        }
        PluginReportManager.getInstance(appContext).reportFlow("start_flow", packageName);
        PluginReportManager.getInstance(appContext).reportPart(
                "start_part",
                "plugin_download",
                packageName
        );

        // Reads the shared state before any branch. If no state exists, nothing below runs, and
        // only the two start reports above are sent.
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        // When the state is still 1, a previously saved InstallStateInfo for the same package
        // overwrites netCheckState, needRestart and hasDownload. handleInstallStart,
        // handleHasDownloadOver and handleNeedRestart all save checkNetState 3, so a saved result
        // skips the network check and goes to the state-3 branches.
        if (packageParams != null && packageParams.netCheckState == 1) {
            InstallStateManager.InstallStateInfo preInstall = InstallStateManager.getInstance(appContext).getStateInfo(packageName);
            // 如果关联的state存在
            if (null != preInstall && TextUtils.equals(preInstall.packageName, packageName)) {
                packageParams.netCheckState = preInstall.checkNetState;
                packageParams.needRestart = preInstall.needRestart;
                packageParams.hasDownload = preInstall.hasDownload;
            }
        }
        if (packageParams != null) {
            // Still 1 after the restore means nothing was saved, so the installed version decides
            // whether a network check is needed.
            if (packageParams.netCheckState == 1) {
                long installVersion = PluginCache.getInstance(packageName).getInstallVersion(appContext);
                boolean isInstallBroken = PluginCache.getInstance(packageName).isInstallBroken(appContext);

                if (BaseConfiger.isDebug()) {
                    Log.d("PluginInstallAction", "executeInit: needVersion=" + packageParams.downloadId
                            + ", installVersion=" + installVersion + ", isInstallBroken=" + isInstallBroken);
                }
                // Example: downloadId 5, installed version 7, not broken and the package installed
                // gives stage 5 with no network traffic. A downloadId of -1 fails the first test,
                // so it always goes to the network check.
                if (!isInstallBroken && packageParams.downloadId >= 0 && packageParams.downloadId <= installVersion
                        && MAPackageManager.getInstance(appContext).isPackageInstalled(packageName)) {
                    // 已安装所需版本，无需继续安装
                    InstallStateManager.getInstance(appContext).getStageController(packageName).applyStage(5);
                } else {
                    checkNetworkState(packageName, packageParams);
                }
                // Returns so that the state-3 branches below cannot run in the same call.
                // checkNetworkState has already set the state to 2 or 4.
                return;
            }
            if (packageParams.netCheckState == 3 &&
                    BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "executeInit CheckNetStateDone: params needRestart="
                        + packageParams.needRestart + ", hasDownload=" + packageParams.hasDownload);
            }
            // needRestart is tested before hasDownload. A saved info with both flags true, as
            // handleNeedRestart stores it, gives stage 30 rather than 31.
            if (packageParams.netCheckState == 3 && packageParams.needRestart) {
                InstallStateManager.getInstance(appContext).getStageController(packageName).applyStage(30);
                return;
            }
            if (packageParams.netCheckState == 3 &&
                    packageParams.hasDownload) {
                InstallStateManager.getInstance(appContext).getStageController(packageName).applyStage(31);
                return;
            }
            // Only state 3 with both flags false starts the install. Any state other than 1 or 3,
            // such as 2 or 4, does nothing here.
            if (packageParams.netCheckState == 3) {
                handleInstallStart(packageName);
            }
        }

    }
    private void checkNetworkState(String packageName, InstallState packageParams) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "handleCheckNet: packageName=" + packageName + ", params=" + packageParams.toString());
        }
        // Set to 2 while the check runs. The code later replaces it with 3 right before
        // handleInstallStart, or with 4 on every failure path.
        packageParams.netCheckState = 2;
        // With no connection, the check fails at once with extra code 101, and notifyStarted is
        // never called.
        if (!CommonUtils.isNetworkConnected(appContext)) {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "handleCheckNet: network not connected!");
            }
            packageParams.netCheckState = 4;
            notifyFailed(packageName, 101);
            return;
        }

        // Listeners are told the install started only after connectivity is confirmed.
        InstallStateManager.getInstance(appContext).notifyStarted(packageName);

        requestPluginList(packageName, packageParams);
    }

    private void requestPluginList(final String packageName, final InstallState packageParams) {
        // One callback serves both the host-data path and the network task. onPluginListReceived
        // hands the list to handlePluginListResponse. onPluginNetData refreshes control data in
        // the database. The two failure callbacks fail with code 101.
        PluginListCallback callback = new PluginListCallback() {
            @Override
            protected void onPluginListReceived(int statusCode, List<NameValuePair<String>> responses, PluginList result) {
                handlePluginListResponse(packageName, packageParams, statusCode, responses, result);
            }

            @Override
            protected void onPluginNetData(String netPackageName, PluginNetData data) {
                if (TextUtils.isEmpty(netPackageName)) {
                    return;
                }
                // A null payload clears the control data: an empty disable set, with -1 for both
                // minimum and forced version.
                if (data == null) {
                    PluginDBManager.getInstance(appContext).handleControl(netPackageName, new HashSet<Long>(), -1, -1);
                    return;
                }
                Set<Long> disableSet = PluginActionTaskHelper.parseDisable(data.disable);
                long minVersion = data.minVersion;
                // The forced version is the server version only when the force flag is set.
                // Example: force true and version 12 gives 12, while force false gives -1.
                long forceVersion = (data.force ? data.version : -1);
                PluginDBManager.getInstance(appContext).handleControl(netPackageName, disableSet, minVersion, forceVersion);
            }

            @Override
            public void handleNetException(int statusCode) {
                // Changes the state and applies the failure stage while holding the controller's
                // lock, the same way every exit of handlePluginListResponse does.
                synchronized (InstallStateManager.getInstance(appContext).getStageController(packageName).getLock()) {
                    packageParams.netCheckState = 4;
                    notifyFailed(packageName, 101);
                }
            }

            @Override
            public void handleNoResponse(int statusCode, List<NameValuePair<String>> responses) {
                synchronized (InstallStateManager.getInstance(appContext).getStageController(packageName).getLock()) {
                    packageParams.netCheckState = 4;
                    notifyFailed(packageName, 101);
                }
            }
        };
        // 宿主已有数据时直接使用，不再发起请求
        if (NetCallbackManager.getInstance(appContext).getNetDataCallback().getNetDataInHost(packageName, callback)) {
            return;
        }
        // Otherwise a PluginNetTask for this one package runs with the same callback.
        PluginNetTask task = new PluginNetTask(appContext, packageName);
        task.setCallback(callback);
        task.execute();
    }

    private void handlePluginListResponse(String packageName, InstallState packageParams, int statusCode, List<NameValuePair<String>> responses, PluginList result) {
        // Fetches the controller once. Every exit path then sets netCheckState and applies a stage
        // inside the controller's lock.
        final PluginInstallController stageController = InstallStateManager.getInstance(appContext).getStageController(packageName);

        if (result == null) {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "handleExecuteOnePluginTask handleResponse: plugin list == null");
            }
            synchronized (stageController.getLock()) {
                packageParams.netCheckState = 4;
                notifyFailed(packageName, 102);
            }
            return;
        }
        Plugin netplugin = null;
        // Only the first plugin in the list is examined, and it must carry the requested package
        // name. An empty list or a different name goes to the failure with code 102 at the end.
        if (result.getPluginList() != null && result.getPluginList().size() > 0) {
            netplugin = result.getPluginList().get(0);
        }
        if (netplugin != null && TextUtils.equals(packageName, netplugin.getPackageName())) {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "handleExecuteOnePluginTaskNetResponse: " + netplugin.toString());
            }
            // Stores the server record before any check, so the database is updated even when a
            // later branch fails.
            PluginDBManager.getInstance(appContext).handleNet(netplugin);

            // Failure codes used below: 102 for a broken or to-be-removed server record, 103 for a
            // disabled one, 104 for a server version that is too low.
            if (netplugin.broken || netplugin.needRemove) {
                synchronized (stageController.getLock()) {
                    packageParams.netCheckState = 4;
                    notifyFailed(packageName, 102);
                }
                return;
            }
            if (!netplugin.enable) {
                synchronized (stageController.getLock()) {
                    packageParams.netCheckState = 4;
                    notifyFailed(packageName, 103);
                }
                return;
            }

            // 服务端版本低于所需版本
            if (packageParams.downloadId >= 0 && netplugin.version < packageParams.downloadId) {
                synchronized (stageController.getLock()) {
                    packageParams.netCheckState = 4;
                    notifyFailed(packageName, 104);
                }
                return;
            }

            // The local plugin group decides the next step. A download or update record starts the
            // install. Failing that, an installed record is checked. With none of the three, the
            // failure carries no extra code.
            PluginGroupManager.PluginGroup pluginGroup = PluginGroupManager.getPluginGroup(appContext, packageName);
            if (pluginGroup.downloadPlugin != null || pluginGroup.updatePlugin != null) {
                synchronized (stageController.getLock()) {
                    packageParams.netCheckState = 3;
                    handleInstallStart(packageName);
                }
            } else if (pluginGroup.installPlugin != null) {
                if (pluginGroup.installPlugin.broken) {
                    synchronized (stageController.getLock()) {
                        packageParams.netCheckState = 4;
                        notifyFailed(packageName);
                    }
                    return;
                }
                if (!pluginGroup.installPlugin.enable) {
                    synchronized (stageController.getLock()) {
                        packageParams.netCheckState = 4;
                        notifyFailed(packageName, 103);
                    }
                    return;
                }

                // If the package is already installed, the method applies stage 5, the same
                // shortcut executeInit takes.
                boolean isInstalled = MAPackageManager.getInstance(appContext).isPackageInstalled(packageName);
                if (isInstalled) {
                    synchronized (stageController.getLock()) {
                        stageController.applyStage(5);
                    }
                    return;
                }
                // Clears both flags on the in-memory record before writing it back. This way
                // updatePlugin stores a record that is neither broken nor marked for removal, and
                // the type is updated before the install starts.
                pluginGroup.installPlugin.broken = false;
                pluginGroup.installPlugin.needRemove = false;
                synchronized (stageController.getLock()) {
                    PluginControl.getInstance(appContext).updatePlugin(pluginGroup.installPlugin, true);
                    PluginControl.getInstance(appContext).updatePluginType(packageName, 3, 1, true);
                    packageParams.netCheckState = 3;
                    handleInstallStart(packageName);
                }
            } else {
                synchronized (stageController.getLock()) {
                    packageParams.netCheckState = 4;
                    notifyFailed(packageName);
                }
            }
        } else {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "handleExecuteOnePluginTaskNetResponse: plugin == null or packageName error!");
            }
            synchronized (stageController.getLock()) {
                packageParams.netCheckState = 4;
                notifyFailed(packageName, 102);
            }
        }
    }

    /**
     * Every failure path applies stage 44, with an optional extra code. Some callers pass no code
     * at all.
     */
    private void notifyFailed(String packageName, int... extraInfo) {
        InstallStateManager.getInstance(appContext).getStageController(packageName).applyStage(44, extraInfo);
    }

    /**
     * Sets the auto pause type, so a later -5 code or handleAutoPauseStatus picks stage 20.
     */
    private void markAutoPause(String packageName) {
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        packageParams.autoPauseType = PauseType.AUTO_PAUSE_PLUGIN;
    }
    public void retryInstall(String packageName) {
        retryAfterError(packageName);
    }
    /**
     * A front install retries at once on the calling thread. Any other install type posts the
     * retry to the UI thread after a backoff delay.
     */
    private void retryAfterError(String packageName) {
        InstallState params = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "handleErrorOverRetry--" + packageName + " download type : "
                    + params.patchDownloadType + "install type : " + params.silentInstallType);
        }
        if (params.silentInstallType == InstallType.FRONT_INSTALL_PLUGIN) {
            retryDownload(packageName, params);
            return;
        }
        final String targetPackageName = packageName;
        final InstallState targetParams = params;
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryDownload(targetPackageName, targetParams);
            }
        }, getDelayTime(params));
    }
    private long getDelayTime(InstallState state) {
        // Examples: retryCount 0 gives 30000 ms, 1 gives 60000 ms, 3 gives 240000 ms. A count of 5
        // gives 960000 ms, which is capped to 600000 ms (ten minutes).
        long delayTime = Math.min(getRetryDelay(state.retryCount), 10 * 60 * 1000);
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "delayTime:" + delayTime);
        }
        return delayTime;
    }
    private long getRetryDelay(int retryCount) {
        // Math.pow returns a double. The cast happens before the multiply, so the result is
        // 2^retryCount × 30000 ms.
        return ((long) Math.pow(2, retryCount)) * 30 * 1000;
    }

    /**
     * 设置下载相关信息，然后开始下载
     */
    private void retryDownload(String packageName, final InstallState packageParams) {
        final PluginInstallController stageController = InstallStateManager.getInstance(appContext).getStageController(packageName);

        // A retry needs Wi-Fi. Without it, the method applies stage 44 with code 101 and leaves
        // retryCount unchanged.
        if (!CommonUtils.isWifiNetworkConnected(appContext)) {
            stageController.applyStage(44, 101);
            return;
        }

        // Each branch retries only while retryCount is 0, 1 or 2, so there are at most three
        // increments. A count of 3, or a negative count, applies stage 8 with code 105. The
        // download type moves from patch to full to retry. A retry-type download falls into the
        // last branch.
        if (packageParams.patchDownloadType == PatchDownloadType.FULL_DOWNLOAD_PLUGIN) {
            if (packageParams.retryCount < 3 && packageParams.retryCount >= 0) {
                packageParams.retryCount += 1;
                // 进入重试下载状态
                packageParams.patchDownloadType = PatchDownloadType.RETRY_DOWNLOAD_PLUGIN;
            } else {
                stageController.applyStage(8, 105);
                return;
            }
            // 进行重试下载
            PluginGroup pluginGroup = PluginGroupManager.getPluginGroup(appContext, packageName);
            if (pluginGroup.downloadPlugin == null
                    || TextUtils.isEmpty(pluginGroup.downloadPlugin.downloadUrl)) {
                stageController.applyStage(3);
                return;
            }
            // A download URL with no usable source key applies stage 3 instead of retrying.
            String originKey = PatchInstallManager.getSourceKey(pluginGroup.downloadPlugin.downloadUrl);
            if (TextUtils.isEmpty(originKey)) {
                stageController.applyStage(3);
                return;
            }

            // Stage 10 is applied whatever the IP-list request returns. Its response is not read
            // here, and the retry waits for this callback.
            NetCallbackManager.getInstance(appContext).getNetDataCallback().getMultiSourceIPList(originKey,
                    new ResponseCallback<List<String>>() {
                        @Override
                        public void handleResponse(int statusCode, List responses, Object result) {
                            // 进行重试下载
                            stageController.applyStage(10);
                        }

                        @Override
                        public void handleNetException(int statusCode) {
                            stageController.applyStage(10);
                        }

                        @Override
                        public void handleNoResponse(int statusCode, List<NameValuePair<String>> responses) {
                            stageController.applyStage(10);
                        }
                    }
            );
        } else if (packageParams.patchDownloadType == PatchDownloadType.PATCH_DOWNLOAD_PLUGIN) {
            // A failed patch download retries as a full download. Unlike the full branch, it
            // applies stage 10 at once, with no IP lookup.
            if (packageParams.retryCount < 3 && packageParams.retryCount >= 0) {
                packageParams.retryCount += 1;
                packageParams.patchDownloadType = PatchDownloadType.FULL_DOWNLOAD_PLUGIN;
            } else {
                stageController.applyStage(8, 105);
                return;
            }
            // 进行重试下载
            PluginGroup pluginGroup = PluginGroupManager.getPluginGroup(appContext, packageName);
            if (pluginGroup.downloadPlugin == null
                    || TextUtils.isEmpty(pluginGroup.downloadPlugin.downloadUrl)) {
                stageController.applyStage(3);
                return;
            }

            stageController.applyStage(10);
        } else {
            if (packageParams.retryCount < 3 && packageParams.retryCount >= 0) {
                packageParams.retryCount += 1;
            } else {
                stageController.applyStage(8, 105);
                return;
            }
            // 进行一次普通下载
            stageController.applyStage(10);
        }
    }

    public void pauseAutoInstall(String packageName) {
        handleDownloadPause(packageName, PauseType.AUTO_PAUSE_PLUGIN);
    }

    /**
     * 插件下载状态机action：下载暂停
     */
    private void handleDownloadPause(String packageName, PauseType pauseType) {
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        // Stores the pause type and always marks the download for auto resume, whether the pause
        // was automatic or manual.
        packageParams.autoPauseType = pauseType;
        packageParams.autoResumeType = ResumeType.AUTO_RESUME_PLUGIN;
        PatchInstallInfo patchInfo = PatchInstallManager.getInstance(appContext).getPatchInstallInfo(packageName);
        // With no patch record there is nothing to pause, so stage 42 is applied directly.
        // Otherwise the download is paused by URL, and this method applies no stage.
        if (patchInfo == null) {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "handleDownloadPause: info == null");
            }
            InstallStateManager.getInstance(appContext).getStageController(packageName).applyStage(42);
        } else {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "handleDownloadPause: info.downloadUrl=" + patchInfo.downloadUrl);
            }
            PluginDownloadManager.getInstance(appContext).pauseDownload(patchInfo.downloadUrl);
        }
        // The cancel flow is reported on both paths.
        PluginReportManager.getInstance(appContext).reportFlow("cancel_flow", packageName);
    }

    public void retryDownloadError(String packageName) {
        retryAfterError(packageName);
    }

    public void pauseManually(String packageName) {
        handleDownloadPause(packageName, PauseType.MANUAL_PAUSE_PLUGIN);
    }

    public void resumeDownload(String packageName) {
        startDownload(packageName);
    }

    public void installDownloaded(String packageName) {
        onDownloadSuccess(packageName);
    }

    public void handleResumeState(PluginInstallController controller) {
        // Stage types 2 and 3 both apply stage 2. Every other type is left unchanged.
        int stageType = InstallStageFactory.getStageType(controller.getCurrentStage());

        switch (stageType) {
            case 3:
            case 2:
                controller.applyStage(2);
                break;
            default:
                break;
        }
    }

    /**
     * 插件下载状态机action：按暂停类型切换下载中的状态
     */
    public void handleAutoPauseStatus(String packageName, PluginInstallController controller) {
        // Only stage type 2 changes. It uses the same choice of 20 or 21 by pause type as the -5
        // code in handleErrorCode.
        int stageType = InstallStageFactory.getStageType(controller.getCurrentStage());

        switch (stageType) {
            case 2:
                if (InstallStateManager.getInstance(appContext).getInstallState(packageName).autoPauseType
                        == PauseType.AUTO_PAUSE_PLUGIN) {
                    controller.applyStage(20);
                } else {
                    controller.applyStage(21);
                }
                break;
            default:
                break;
        }
    }

    public void handleRetryLimit(String packageName, int... extraInfo) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeErrorOver: packageName=" + packageName
                    + "; parsedParams=" + buildExtraInfo(extraInfo));
        }
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        if (packageParams != null) {
            // The report type is 22 for a silent install and 21 for any other install type.
            int type = 21;
            if (packageParams.silentInstallType == InstallType.SILENT_INSTALL_PLUGIN) {
                type = 22;
            }
            PluginReportManager.getInstance(appContext).reportError(
                    type,
                    packageName,
                    "Download Fail Finally With Retry: " + packageParams.retryCount
                            + " | Download Type: " + packageParams.patchDownloadType
                            + " | " + "Download Fail Reason : Retry Times is Maximum"
            );
        }
        // Clears all stored state before notifying result 2. The extra info carries only the first
        // extra int, or is null when there is none.
        resetInstallState(packageName);
        InstallStateManager.getInstance(appContext).notifyResult(packageName, 2, buildExtraInfo(extraInfo));

        PluginReportManager.getInstance(appContext).reportFlow("cancel_flow", packageName);
    }

    /**
     * 插件安装完成：清理下载信息并通知结果
     */
    public void handleInstalled(String packageName) {
        // Updates the database first, then removes the installed patch record, then resets the
        // in-memory state, and only then notifies result 1.
        PluginDBManager.getInstance(appContext).handleInstalled(packageName);

        PatchInstallInfo patchInstallInfo = PatchInstallManager.getInstance(appContext).getPatchInstallInfo(packageName);
        if (patchInstallInfo != null) {
            PatchInstallManager.getInstance(appContext).removeInstalledInfo(patchInstallInfo);
        }
        InstallStateManager.getInstance(appContext).resetPlugin(packageName);

        InstallStateManager.getInstance(appContext).notifyResult(packageName, 1, null);

        boolean isWifiNetWork = CommonUtils.isWifiNetworkConnected(appContext);
        // Uses the record fetched before removeInstalledInfo. A status of 2 counts as a full
        // download, and a missing record counts as not full.
        boolean isFullDownload = (patchInstallInfo != null && patchInstallInfo.status == 2);

        PluginReportManager.getInstance(appContext).reportPart(
                "end_part",
                "plugin_install",
                packageName
        );
        PluginReportManager.getInstance(appContext).reportFlowEnd(
                "end_flow",
                packageName,
                isWifiNetWork,
                isFullDownload
        );
    }

    public void notifyInstallPending(String packageName) {
        notifyStatus(packageName);
    }
    public void notifyInstallWaiting(String packageName) {
        notifyStatus(packageName);
    }

    /**
     * 插件下载状态机action：安装出错
     */
    public void handleInstallError(String packageName) {
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeInstallError: packageParams.needRestart=" + packageParams.needRestart
                    + "packageParams.hasDownload=" + packageParams.hasDownload);
        }
        // needRestart applies stage 3. No download applies stage 6. Only a finished download with
        // no restart needed is retried with backoff.
        if (packageParams.needRestart) {
            notifyStatus(packageName);
        } else if (!packageParams.hasDownload) {
            notifyPrepare(packageName);
        } else {
            retryAfterError(packageName);
        }
    }

    public void startManualInstall(final String packageName) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeFrontManualInstall: packageName=" + packageName);
        }
        // Clears the state and cancels any download by its URL before starting over.
        PatchInstallInfo patchInfo = resetInstallState(packageName);
        if (patchInfo != null) {
            PluginDownloadManager.getInstance(appContext).cancelDownload(patchInfo.downloadUrl);
        }

        CommonUtils.newThread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread, so result 4 may reach listeners before or after the
                // dispatchEvent call below.
                InstallStateManager.getInstance(appContext).notifyResult(packageName, 4, null);
            }
        }, "executeFrontManualInstall");

        PluginReportManager.getInstance(appContext).reportFlow("cancel_flow", packageName);

        // Dispatches event 0 on the reset controller, the same event dispatchInstallState sends
        // for stage type 1.
        InstallStateManager.getInstance(appContext).getStageController(packageName).dispatchEvent(0);
    }

    public void handleErrorOver(String packageName, int... extraInfo) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeErrorOver: packageName=" + packageName
                    + "; parsedParams=" + buildExtraInfo(extraInfo));
        }
        // Same cleanup and result 2 as handleRetryLimit, but no error report is sent.
        resetInstallState(packageName);
        InstallStateManager.getInstance(appContext).notifyResult(packageName, 2, buildExtraInfo(extraInfo));

        PluginReportManager.getInstance(appContext).reportFlow("cancel_flow", packageName);
    }

    public void startFullDownload(String packageName) {
        InstallState packageParams = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        // Forces a full download before preparing it, then uses the same code-to-stage mapping as
        // startDownload.
        packageParams.patchDownloadType = PatchDownloadType.FULL_DOWNLOAD_PLUGIN;
        handleErrorCode(packageName,
                PatchInstallManager.getInstance(appContext).prepareDownload(packageName, packageParams));
    }

    void handleInstallStart(String packageName) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "handleInstallStart: packageName=" + packageName);
        }
        // Saves checkNetState 3 with both flags false. A later executeInit that starts with state
        // 1 restores these values and goes straight back to handleInstallStart.
        InstallStateManager.InstallStateInfo installInfo = new InstallStateManager.InstallStateInfo();
        installInfo.packageName = packageName;
        installInfo.checkNetState = 3;
        installInfo.needRestart = false;
        installInfo.hasDownload = false;
        installInfo.autoPause = false;
        InstallStateManager.getInstance(appContext).saveStateInfo(packageName, installInfo);
        PluginDBManager.getInstance(appContext).handleInstallStart(packageName);

        // 下载相关信息监测
        PluginGroup pluginGroup = PluginGroupManager.getPluginGroup(appContext, packageName);

        // A missing download record or an empty URL applies stage 44 with no extra code. Otherwise
        // stage 10 is applied.
        if (pluginGroup.downloadPlugin == null) {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "handleInstallStart: db download plugin == null");
            }
            notifyFailed(packageName);
        } else if (TextUtils.isEmpty(pluginGroup.downloadPlugin.downloadUrl)) {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginInstallAction", "handleInstallStart: no download url");
            }
            notifyFailed(packageName);
        } else {
            InstallStateManager.getInstance(appContext).getStageController(packageName).applyStage(10);
        }
    }

    public void cancelInstall(String packageName) {
        // Sends both an error and an event report with type 4 before any state is cleared.
        PluginReportManager.getInstance(appContext).reportError(
                4,
                packageName,
                "Cancel Install!"
        );
        PluginReportManager.getInstance(appContext).reportEvent(
                4,
                packageName,
                "Cancel Install!"
        );

        PatchInstallInfo info = resetInstallState(packageName);
        if (info != null) {
            PluginDownloadManager.getInstance(appContext).cancelDownload(info.downloadUrl);
        }
        // Notifies result 4 on the calling thread, unlike startManualInstall, which uses a new
        // thread.
        InstallStateManager.getInstance(appContext).notifyResult(packageName, 4, null);

        PluginReportManager.getInstance(appContext).reportFlow("cancel_flow", packageName);
    }

    public void abortInstall(String packageName) {
        resetInstallState(packageName);
        PluginInstallCallback.ExtraInfo extraInfo = new PluginInstallCallback.ExtraInfo();
        // The result is 1, the same value handleInstalled uses, but it is marked with status code
        // 201 in the extra info.
        extraInfo.statusCode = 201;
        InstallStateManager.getInstance(appContext).notifyResult(packageName, 1, extraInfo.toString());
        PluginReportManager.getInstance(appContext).reportFlow("cancel_flow", packageName);
    }

    public void handleHasDownloadOver(String packageName) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeHasDownloadOver: packageName=" + packageName);
        }
        // Saves hasDownload true and needRestart false, so a later executeInit restore applies
        // stage 31.
        InstallStateManager.InstallStateInfo installInfo = new InstallStateManager.InstallStateInfo();
        installInfo.packageName = packageName;
        installInfo.checkNetState = 3;
        installInfo.needRestart = false;
        installInfo.hasDownload = true;
        installInfo.autoPause = false;
        InstallStateManager.getInstance(appContext).saveStateInfo(packageName, installInfo);

        // Calls InstallStateManager's own resetInstallState, not this class's, so the database
        // reset and patch record removal are not done here.
        InstallStateManager.getInstance(appContext).resetInstallState(packageName);
        InstallStateManager.getInstance(appContext).notifyResult(packageName, 2, null);

        PluginReportManager.getInstance(appContext).reportFlow("cancel_flow", packageName);
    }

    public void handleNeedRestart(String packageName) {
        if (BaseConfiger.isDebug()) {
            Log.d("PluginInstallAction", "executeNeedRestart: packageName=" + packageName);
        }
        // Saves needRestart true, so a later executeInit restore applies stage 30, because
        // needRestart is tested before hasDownload.
        InstallStateManager.InstallStateInfo installInfo = new InstallStateManager.InstallStateInfo();
        installInfo.packageName = packageName;
        installInfo.checkNetState = 3;
        installInfo.needRestart = true;
        installInfo.hasDownload = true;
        installInfo.autoPause = false;
        InstallStateManager.getInstance(appContext).saveStateInfo(packageName, installInfo);

        PluginReportManager.getInstance(appContext).reportEvent(
                3,
                packageName,
                "Plugin Need Restart!"
        );
        InstallStateManager.getInstance(appContext).notifyResult(packageName, 3, null);

        PluginReportManager.getInstance(appContext).reportFlow("cancel_flow", packageName);
    }

    private String buildExtraInfo(int... parsedParams) {
        // Uses only the first value. Example: (101, 7) gives an ExtraInfo with statusCode 101,
        // while null or an empty array gives null.
        if ((parsedParams != null) && (parsedParams.length != 0)) {
            PluginInstallCallback.ExtraInfo extra = new PluginInstallCallback.ExtraInfo();
            extra.statusCode = parsedParams[0];
            return extra.toString();
        }
        return null;
    }
    /************** 状态机工具 ****************/
}
