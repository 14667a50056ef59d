/*
 * Two static checks on downloaded files: checkMd5 compares the digest from CommonUtils.toMd5 with
 * an expected hex string, and applyPatch is the step that turns a patch download into an apk.
 */
package com.baidu.searchbox.aps.center.install.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.center.install.patch.PatchInstallManager.PatchInstallInfo;

import java.io.File;

/**
 * Checks downloaded plugin files before they are installed.
 */
public final class PluginFileVerifier {

    private PluginFileVerifier() {
    }

    /**
     * @return whether the file exists and its MD5 equals md5 (case ignored)
     */
    public static boolean checkMd5(File file, String md5) {
        // A missing file, a directory or an empty expected digest all count as a mismatch rather
        // than an error.
        if (file == null || !file.isFile() || TextUtils.isEmpty(md5)) {
            return false;
        }
        // equalsIgnoreCase lets an upper-case expected digest match a lower-case computed one, or
        // the reverse.
        return md5.equalsIgnoreCase(CommonUtils.toMd5(file, false));
    }

    /**
     * Would build the new apk from the installed one and the downloaded patch. The patch format of
     * the plugin server is not known here, so no patch is applied: null makes the install flow
     * drop the patch and fetch the full apk instead.
     */
    public static File applyPatch(Context context, Plugin downloadPlugin, PatchInstallInfo patch) {
        return null;
    }
}
