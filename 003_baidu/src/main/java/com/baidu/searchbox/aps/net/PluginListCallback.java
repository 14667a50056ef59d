/*
 * Turns a parsed plugin-list response into per-package callbacks followed by one whole-list
 * callback. Subclasses override onPluginNetData and onPluginListReceived, which do nothing here.
 */
package com.baidu.searchbox.aps.net;

import android.text.TextUtils;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.net.base.IResponseHandler;
import com.baidu.searchbox.aps.net.base.NameValuePair;

import java.util.List;

public class PluginListCallback extends IResponseHandler.ResponseCallback<PluginList> {

    @Override
    public void handleResponse(int resultCode, List reqParamList, Object data) {
        // Casts the raw response object, so any data other than a PluginList or null throws
        // ClassCastException.
        dispatchResponse(resultCode, reqParamList, (PluginList) data);
    }

    /**
     * Entries with an empty package name are skipped. Plugins that are not PluginNetData are
     * reported with null data. onPluginListReceived runs even when the list is null.
     */
    public final void dispatchResponse(int resultCode, List<NameValuePair<String>> reqParamList, PluginList pluginList) {
        if (pluginList != null && pluginList.getPluginList() != null) {
            for (Plugin pluginData : pluginList.getPluginList()) {
                if (pluginData != null && !TextUtils.isEmpty(pluginData.getPackageName())) {
                    if (!(pluginData instanceof PluginNetData)) {
                        onPluginNetData(pluginData.getPackageName(), null);
                        continue;
                    }

                    onPluginNetData(pluginData.getPackageName(), (PluginNetData)pluginData);
                }
            }
        }

        onPluginListReceived(resultCode, reqParamList, pluginList);
    }

    protected void onPluginNetData(String packageName, PluginNetData data) {
    }

    protected void onPluginListReceived(int resultCode, List<NameValuePair<String>> reqParamList, PluginList data) {
    }
}
