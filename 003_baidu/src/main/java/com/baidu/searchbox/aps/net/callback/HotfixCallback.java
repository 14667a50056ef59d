package com.baidu.searchbox.aps.net.callback;

/**
 * The host's handling of downloaded files that are hotfix patches of the host itself rather than
 * plugin patches.
 */
public interface HotfixCallback {

    /**
     * @return true when the file is a hotfix patch, which the host installs instead of a plugin
     */
    boolean checkPatchIfNeed(String filePath);

    /**
     * @return whether the hotfix was installed
     */
    boolean installHotfixPatch(String filePath);
}
