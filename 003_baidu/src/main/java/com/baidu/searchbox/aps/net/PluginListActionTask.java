/*
 * Requests the plugin list from the server and parses the reply into a PluginList. The caller sets
 * the package-to-version map before execute. On the worker thread, buildParams turns the map into
 * a JSON items array, adding each package's file MD5 when the file exists. It also adds the
 * channel, API level, device id, host version and CPU details. The task is its own parser, passing
 * each JSON entry of the response to PluginActionTaskHelper.parsePlugin.
 */
package com.baidu.searchbox.aps.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.net.base.DeviceInfoHolder;
import com.baidu.searchbox.aps.net.base.HttpResult;
import com.baidu.searchbox.aps.net.base.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginListActionTask extends ActionBaseTask<PluginList> implements DataParser {

    private static final ActionType PLUGIN_LIST_TYPE = ActionType.PLUGIN_LIST;
    /**
     * Maps each package name to its highest known update version and is set by setPackageVersions.
     * When it is null, the items parameter is omitted.
     */
    private Map<String, Long> packageVersions;

    public PluginListActionTask(Context context) {
        super(context, PLUGIN_LIST_TYPE);
    }

    protected DataParser<PluginList> createParser() {
        return this;
    }

    protected List<NameValuePair<?>> buildParams() {
        int capacity = 1;
        List<NameValuePair<?>> params = new ArrayList<NameValuePair<?>>(capacity);
        // A JSONException ends parameter building early. The parameters added so far are still
        // returned, so the request then lacks the later fields.
        try {
            // add request channel id
            params.add(new NameValuePair<String>("channel_id", getChannel()));
            // add api level
            params.add(new NameValuePair<Integer>("api_level", Build.VERSION.SDK_INT));
            // add request plugin package & version
            if (packageVersions != null) {
                JSONArray jsonArray = new JSONArray();
                Set<String> packageNameSet = packageVersions.keySet();
                if (packageNameSet != null) {
                    for (String packageName : packageNameSet) {
                        if (!TextUtils.isEmpty(packageName)) {
                            if (BaseConfiger.isDebug()) {
                                Log.d("PluginListActionTask", "getParamList: packageName=" + packageName);
                            }
                            // The version is sent as a string under update_v.
                            long version = packageVersions.get(packageName);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("pkg", packageName);
                            jsonObject.put("update_v", String.valueOf(version));
                            // The MD5 is added only when the plugin file exists on disk. Otherwise
                            // the entry carries just pkg and update_v.
                            String pluginPath = DeviceInfoHolder.getPluginPath(context, packageName);
                            if (!TextUtils.isEmpty(pluginPath)) {
                                File pluginFile = new File(pluginPath);
                                if (pluginFile.exists()) {
                                    String md5new = CommonUtils.toMd5(pluginFile, false);
                                    if (BaseConfiger.isDebug()) {
                                        Log.d("PluginListActionTask", "getParamList: packageName=" + packageName + ", md5=" + md5new);
                                    }
                                    jsonObject.put("md5", md5new);
                                }
                            }
                            jsonArray.put(jsonObject);
                        }
                    }
                }
                // items is a JSON array string, for example [{"pkg":"a","update_v":"5"}].
                params.add(new NameValuePair<String>("items", jsonArray.toString()));
            }
            // add cuid
            params.add(new NameValuePair<String>("cuid", DeviceInfoHolder.getCuid(context)));
            // host_version is sent only when getAppVersion returns a non-negative value.
            int hostVersion = CommonUtils.getAppVersion(context);
            if (hostVersion >= 0) {
                params.add(new NameValuePair<String>("host_version", String.valueOf(hostVersion)));
            }
            // CPU architecture and feature are sent together in one JSON object under the query
            // parameter.
            JSONObject query = new JSONObject();
            query.put("cpu_arch", DeviceInfoHolder.CpuInfo.getArch());
            query.put("cpu_feature", DeviceInfoHolder.CpuInfo.getFeature());
            params.add(new NameValuePair<String>("query", query.toString()));
        } catch (JSONException je) {
            if (BaseConfiger.isDebug()) {
                je.printStackTrace();
            }
        }
        return params;
    }

    public void setPackageVersions(Map<String, Long> packageVersions) {
        this.packageVersions = packageVersions;
    }

    @Override
    public PluginList parse(HttpResult data) {
        return parseData(data);
    }

    /**
     * Returns null for a null result or a missing or empty data list. Otherwise it returns a list
     * holding only the entries that parsePlugin turned into a plugin.
     */
    public PluginList parseData(HttpResult actionData) {
        if (actionData != null) {
            if (BaseConfiger.isDebug()) {
                Log.d("PluginListActionTask", "parseData actionData: " + actionData.toString());
            }

            List<JSONObject> dataset = actionData.getDataList();
            if (dataset != null && dataset.size() > 0) {
                if (BaseConfiger.isDebug()) {
                    Log.e("PluginListActionTask", "PluginListActionTask parseData dataset.size():" + dataset.size());
                }
                PluginList pluginList = new PluginList();
                List<Plugin> list = new ArrayList<Plugin>();
                // entries that fail to parse are skipped
                for (int i = 0; i < dataset.size(); i++) {
                    Plugin plugin = PluginActionTaskHelper.parsePlugin(list, dataset.get(i));
                    if (plugin != null) {
                        if (BaseConfiger.isDebug()) {
                            Log.e("PluginListActionTask", "PluginListActionTask parseData plugin:" + plugin.toString());
                        }
                        list.add(plugin);
                    }
                }
                pluginList.setPluginList(list);
                return pluginList;
            }
        }
        return null;
    }
}
