/*
 * Mutable per-plugin record of install progress: the download id, the retry count, the
 * network-check state, the restart and downloaded flags, and the current auto cancel, resume,
 * pause, patch and silent-install modes. reset() puts every field except the silent-install mode
 * back to its initial value. The handled flag can only be switched on through setHandled, and only
 * reset switches it off again.
 */
package com.baidu.searchbox.aps.center.install.manager;

import com.baidu.searchbox.aps.center.install.type.AutoCancelType;
import com.baidu.searchbox.aps.center.install.type.InstallType;
import com.baidu.searchbox.aps.center.install.type.PatchDownloadType;
import com.baidu.searchbox.aps.center.install.type.PauseType;
import com.baidu.searchbox.aps.center.install.type.ResumeType;

/**
 * 用于记录某个插件安装进度中的相关信息
 */
public class InstallState {
    public long downloadId = -1; // 插件的下载id，-1表示已被重置
    public AutoCancelType autoCancelType = AutoCancelType.AUTO_CANCEL_PLUGIN; // 自动取消状态
    public ResumeType autoResumeType = ResumeType.AUTO_RESUME_PLUGIN; // 自动恢复状态
    public PauseType autoPauseType = PauseType.AUTO_PAUSE_PLUGIN; // 自动暂停状态
    public PatchDownloadType patchDownloadType =
            PatchDownloadType.PATCH_DOWNLOAD_PLUGIN; // 补丁下载状态
    public InstallType silentInstallType =
            InstallType.SILENT_INSTALL_PLUGIN; // 静默安装状态
    public int retryCount = 0; // 插件下载的重试次数
    public int netCheckState = 1; // 网络检测状态，默认为1
    public boolean needRestart = false; // 安装完成后是否需要重启
    public boolean hasDownload = false; // 是否下载过该插件
    private String packageName = null; // 关联的插件包名
    /**
     * Works as a one-way latch: setHandled sets it to true, and only reset sets it back to false.
     */
    private boolean handled = false; // 是否已处理过

    public InstallState(String packageName) {
        this.packageName = packageName;
    }

    public boolean getHandled() {
        return handled;
    }

    public void setHandled() {
        handled = true;
    }

    /**
     * 重置State状态，静默安装状态保持不变
     */
    public void reset() {
        // These values repeat the field initialisers above. A new field needs its default written
        // in both places, or reset will leave an old value behind.
        downloadId = -1;
        autoCancelType = AutoCancelType.AUTO_CANCEL_PLUGIN;
        autoResumeType = ResumeType.AUTO_RESUME_PLUGIN;
        autoPauseType = PauseType.AUTO_PAUSE_PLUGIN;
        patchDownloadType = PatchDownloadType.PATCH_DOWNLOAD_PLUGIN;
        retryCount = 0;
        netCheckState = 1;
        needRestart = false;
        hasDownload = false;
        handled = false;
    }
}
