/*
 * prepareDownload tries a patch only for PATCH_DOWNLOAD_PLUGIN; the other two values fetch the
 * full apk.
 */
package com.baidu.searchbox.aps.center.install.type;

/**
 * Whether a plugin is updated from a patch, from the full apk, or by a retry of the full apk.
 */
public enum PatchDownloadType {
    PATCH_DOWNLOAD_PLUGIN, FULL_DOWNLOAD_PLUGIN, RETRY_DOWNLOAD_PLUGIN
}
