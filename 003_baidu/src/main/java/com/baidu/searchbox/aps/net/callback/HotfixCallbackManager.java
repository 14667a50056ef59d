/*
 * Loads the host's hotfix callback once by reflection from the class named in the meta-data, and
 * keeps whatever it got, fallback included, for all later calls.
 */
package com.baidu.searchbox.aps.net.callback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.searchbox.aps.base.PluginManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;

/**
 * Finds the host's {@link HotfixCallback}: the class named in the manifest meta-data
 * "aps.plugin.callback.hotfix"; without one, no file is a hotfix.
 */
public final class HotfixCallbackManager {

    private static final HotfixCallbackManager INSTANCE = new HotfixCallbackManager();

    private HotfixCallback hotfixCallback;

    private HotfixCallbackManager() {
    }

    public static HotfixCallbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized HotfixCallback getHotfixCallback(Context context) {
        if (hotfixCallback == null) {
            ApplicationInfo ai = PluginManager.getApplicationInfoWithMetaData();
            if (ai != null && ai.metaData != null) {
                String clsName = ai.metaData.getString("aps.plugin.callback.hotfix");
                if (!TextUtils.isEmpty(clsName)) {
                    try {
                        // The named class needs a public constructor without arguments; if the
                        // class can't be found or built, the error is printed only in debug builds
                        // and the fallback is used.
                        hotfixCallback = (HotfixCallback) Class.forName(clsName).newInstance();
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                        if (BaseConfiger.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The fallback answers false to both questions, so checkPatchIfNeed is false for every
            // file.
            if (hotfixCallback == null) {
                hotfixCallback = new HotfixCallback() {
                    @Override
                    public boolean checkPatchIfNeed(String filePath) {
                        return false;
                    }

                    @Override
                    public boolean installHotfixPatch(String filePath) {
                        return false;
                    }
                };
            }
        }
        return hotfixCallback;
    }
}
