/*
 * Carries the flags that tell the install center how an install, pause, resume, automatic cancel
 * or patch download was started, plus a download id and the text handed to dependent installs. A
 * new option defaults to silent install, automatic pause, resume and cancel, and patch download.
 * The copy constructor lets a step build its own option without touching the fields of the one it
 * was given.
 */
package com.baidu.searchbox.aps.center.install.api;

import com.baidu.searchbox.aps.center.install.type.AutoCancelType;
import com.baidu.searchbox.aps.center.install.type.InstallType;
import com.baidu.searchbox.aps.center.install.type.PatchDownloadType;
import com.baidu.searchbox.aps.center.install.type.PauseType;
import com.baidu.searchbox.aps.center.install.type.ResumeType;

/**
 * How an install, pause or cancel was asked for: by the user or by the center, in front or silently.
 */
public class InstallOption {
    public InstallType installType = InstallType.SILENT_INSTALL_PLUGIN;
    public InstallType silentInstallType = InstallType.SILENT_INSTALL_PLUGIN;
    public PauseType pauseType = PauseType.AUTO_PAUSE_PLUGIN;
    public ResumeType resumeType = ResumeType.AUTO_RESUME_PLUGIN;
    public AutoCancelType autoCancelType = AutoCancelType.AUTO_CANCEL_PLUGIN;
    public PauseType autoPauseType = PauseType.AUTO_PAUSE_PLUGIN;
    public ResumeType autoResumeType = ResumeType.AUTO_RESUME_PLUGIN;
    public PatchDownloadType patchDownloadType = PatchDownloadType.PATCH_DOWNLOAD_PLUGIN;
    public long downloadId = -1;
    /**
     * What a dependent plugin's install hands on to the install of the plugin it depends on.
     */
    public String dependenceExtra;

    public InstallOption() {
    }

    /**
     * Copies every field one by one, so the enum and string values are shared; a null option
     * throws NullPointerException.
     */
    public InstallOption(InstallOption option) {
        this.installType = option.installType;
        this.silentInstallType = option.silentInstallType;
        this.pauseType = option.pauseType;
        this.resumeType = option.resumeType;
        this.autoCancelType = option.autoCancelType;
        this.autoPauseType = option.autoPauseType;
        this.autoResumeType = option.autoResumeType;
        this.patchDownloadType = option.patchDownloadType;
        this.downloadId = option.downloadId;
        this.dependenceExtra = option.dependenceExtra;
    }

    @Override
    public String toString() {
        // Leaves out silentInstallType, the auto pause and resume types, patchDownloadType and
        // dependenceExtra.
        return "InstallOption{installType=" + installType + ", pauseType=" + pauseType + ", resumeType=" + resumeType
                + ", autoCancelType=" + autoCancelType + ", downloadId=" + downloadId + "}";
    }
}
