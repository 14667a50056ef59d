/*
 * Per-plugin state machine that turns numbered events into install stages, and numbered actions
 * into PluginInstallAction calls. applyStage picks the stage from the group the event number falls
 * in: 0–8 gives stage 1, 10–12 stage 2, 20–21 stage 3, 30–31 stage 4, and 40–45 stage 5. It makes
 * that stage current and then passes the same event to it. Stages are created once through
 * InstallStageFactory and cached. Entering a stage reports its number as progress through
 * InstallStateManager. applyStage and dispatchRegistration both hold the controller's lock, which
 * getLock also exposes.
 */
package com.baidu.searchbox.aps.center.install.manager;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.searchbox.aps.center.install.stage.InstallStage;
import com.baidu.searchbox.aps.center.install.stage.InstallStageFactory;

/**
 * 负责处理安装状态分发，并调度到对应的安装阶段
 */
public class PluginInstallController {
    private InstallStage currentStage = null;
    /**
     * Cache keyed by stage number and filled on first entry, so each stage object keeps its own
     * state when the stage is entered again.
     */
    private SparseArray<InstallStage> stages = new SparseArray<InstallStage>();
    private Context appContext = null;
    private String packageName = null;
    // 同步锁
    private Object lock = new Object();

    public PluginInstallController(Context context, String packageName) {
        appContext = context.getApplicationContext();
        this.packageName = packageName;
        // 初始化类型
        initDefaultStage();
    }

    /**
     * 把当前的阶段设置为给定的安装阶段
     *
     * @param stage 给定安装阶段
     */
    private void setCurrentStage(InstallStage stage) {
        currentStage = stage;
    }

    /**
     * 进入默认的初始阶段
     */
    private void initDefaultStage() {
        // Construction always ends with stage 1 as the current stage, created without any progress
        // notification.
        enterStage(1);
    }

    /**
     * 根据事件编号所属的区间切换到对应阶段，再把事件分发给当前阶段；未知事件直接丢弃
     * @param type
     * @param args
     */
    private void switchStage(int type, int... args) {
        // Example: applyStage(41) matches the 40 group, enters stage 5, and stage 5 then receives
        // event 41. Event 9 or 13 hits the default branch and is dropped without any change of
        // stage.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                enterStage(1);
                break;
            case 10:
            case 11:
            case 12:
                enterStage(2);
                break;
            case 20:
            case 21:
                enterStage(3);
                break;
            case 30:
            case 31:
                enterStage(4);
                break;
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                enterStage(5);
                break;
            default:
                return;
        }
        // The event is dispatched after the switch, so it goes to the stage that was just entered.
        dispatchEvent(type, args);
    }

    public InstallStage getCurrentStage() {
        return currentStage;
    }

    /**
     * 进行插件安装阶段的切换，并从stages队列中获得指定类型的安装阶段，若为第一次遇到则立即生成
     * 并保存或复用当前已有的安装阶段对象
     * @param type
     */
    public void enterStage(int type) {
        // Every entry reports progress, even re-entering the stage that is already current. The
        // only exception is the first creation of stage 1.
        boolean applyCallback = true;
        InstallStage stage = getStage(type);
        if (stage == null) {
            // Each new stage gets its own condition checker for this package.
            stage = InstallStageFactory.create(type, this, new InstallConditionChecker(
                    appContext, packageName));
            stages.put(type, stage);
            // 首次创建初始阶段时不通知进度
            if (type == 1) {
                // During construction this skips the notify, so listeners do not hear about stage
                // 1 before anything has happened. A later enterStage(1) does notify.
                applyCallback = false;
            }
        }
        if (applyCallback) {
            InstallStateManager.getInstance(appContext).notifyProgress(packageName, type);
        }
        // The stage is set after the notification, so a listener that calls getCurrentStage inside
        // notifyProgress still sees the previous stage.
        setCurrentStage(stage);
    }

    /**
     * 分发事件
     * @param type
     * @param args
     */
    public void dispatchEvent(int type, int... args) {
        if (currentStage != null) {
            // 切换状态之后依然是根据当前阶段发生的事件来进行事件分发
            currentStage.dispatchEvent(type, args);
        }
    }

    /**
     * 根据阶段类型获得对应的安装阶段
     * @param type
     * @return
     */
    public InstallStage getStage(int type) {
        // Returns null for a stage that has never been entered.
        return stages.get(type);
    }

    public Object getLock() {
        return lock;
    }

    /**
     * 执行插件安装阶段对应的事件
     * @param type       事件类型
     * @param args
     */
    public void dispatchAction(int type, int... args) {
        // Action numbers use the same groups as event numbers, but each one maps straight to a
        // single PluginInstallAction call and does not touch the current stage. Numbers not
        // listed, such as 9, do nothing. Only codes 3, 4 and 8 pass on the extra args.
        switch (type) {
            case 0:
                PluginInstallAction.getInstance(appContext).executeInit(packageName);
                return;
            case 1:
                PluginInstallAction.getInstance(appContext).handleInstalled(packageName);
                return;
            case 2:
                PluginInstallAction.getInstance(appContext).cancelInstall(packageName);
                return;
            case 3:
                PluginInstallAction.getInstance(appContext).handleErrorOver(packageName, args);
                return;
            case 4:
                PluginInstallAction.getInstance(appContext).executeInitError(packageName, args);
                return;
            case 5:
                PluginInstallAction.getInstance(appContext).abortInstall(packageName);
                return;
            case 6:
                PluginInstallAction.getInstance(appContext).handleInstallStart(packageName);
                return;
            case 7:
                PluginInstallAction.getInstance(appContext).handleNeedRestart(packageName);
                return;
            case 8:
                PluginInstallAction.getInstance(appContext).handleRetryLimit(packageName, args);
                return;
            case 10:
                PluginInstallAction.getInstance(appContext).startDownload(packageName);
                return;
            case 11:
                PluginInstallAction.getInstance(appContext).resumeDownload(packageName);
                return;
            case 12:
                PluginInstallAction.getInstance(appContext).retryDownloadError(packageName);
                return;
            case 20:
                PluginInstallAction.getInstance(appContext).pauseManually(packageName);
                return;
            case 21:
                PluginInstallAction.getInstance(appContext).pauseAutoInstall(packageName);
                return;
            case 30:
                PluginInstallAction.getInstance(appContext).onDownloadSuccess(packageName);
                return;
            case 31:
                PluginInstallAction.getInstance(appContext).handleHasDownloadOver(packageName);
                return;
            case 40:
                PluginInstallAction.getInstance(appContext).startManualInstall(packageName);
                return;
            case 41:
                PluginInstallAction.getInstance(appContext).installDownloaded(packageName);
                return;
            case 42:
                PluginInstallAction.getInstance(appContext).notifyInstallWaiting(packageName);
                return;
            case 43:
                PluginInstallAction.getInstance(appContext).notifyInstallPending(packageName);
                return;
            case 44:
                PluginInstallAction.getInstance(appContext).handleInstallError(packageName);
                return;
            case 45:
                PluginInstallAction.getInstance(appContext).retryInstall(packageName);
                return;
            default:
                return;
        }
    }

    /**
     * 在锁内根据事件切换阶段并分发事件
     * @param applyType 事件类型
     */
    public void applyStage(int applyType, int... args) {
        // The lock keeps stage switches and event dispatch from interleaving between threads.
        // Without it, an event could be handled by a stage that another thread has already
        // replaced.
        synchronized (lock) {
            switchStage(applyType, args);
        }
    }

    /**
     * 根据给定的状态类型分发对应的处理流程
     * @param installState
     */
    public void dispatchRegistration(int installState) {
        // Runs under the same lock as applyStage, so these calls cannot interleave with a stage
        // switch on this controller. Values other than 1 to 3 do nothing.
        synchronized (lock) {
            switch (installState) {
                case 1:
                    PluginInstallAction.getInstance(appContext).dispatchInstallState(this);
                    break;
                case 2:
                    PluginInstallAction.getInstance(appContext).handleAutoPauseStatus(
                            packageName, this);
                    break;
                case 3:
                    PluginInstallAction.getInstance(appContext).handleResumeState(this);
                    break;
                default:
                    break;
            }
        }
    }
}
