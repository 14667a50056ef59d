/*
 * Finds the preset plugin description files in the assets folder preset/plugin, picks the ones
 * that apply to the running device, and parses their JSON arrays into PresetPlugin objects keyed
 * by package name. loadPresetPlugins drives the work. listPresetFiles names the files and reads
 * their version tags, filterLatestPlugins keeps the untagged files plus one tagged file chosen by
 * SDK level, and sortPluginInfos orders them. Each file is then read and parsed in that order. A
 * map of package name to minimum version is shared by all files within one call, so a minimum set
 * by an earlier file also limits later ones.
 */
package com.baidu.searchbox.aps.center.init.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.center.callback.CenterCallbackController;
import com.baidu.searchbox.aps.center.db.manager.PluginDBManager;
import com.baidu.searchbox.aps.center.init.manager.config.PresetPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从assets中加载预置插件信息
 */
public class PresetPluginManager {
    private static final String TAG = "InitPresetInformationM";

    private static PresetPluginManager instance;
    private Context appContext;

    private PresetPluginManager(Context context){
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation. Only the context passed on the first call is used, and only its
     * application context is kept, so later calls with other contexts get the same instance.
     */
    public static PresetPluginManager getInstance(Context context){
        if(instance == null){
            synchronized (PresetPluginManager.class){
                if(instance == null){
                    instance = new PresetPluginManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * plugin_information-v123-v345.json
     * plugin_information.json
     *
     * @param fileName asset file name
     * @return the parsed file info, or null if no version tag applies
     */
    private PresetPluginFile parsePluginInfoFile(String fileName) {
        // Callers have already checked the prefix and suffix, so a name exactly as long as
        // plugin_information.json has no version tags and is treated as the default, untagged
        // file.
        if (fileName.length() == "plugin_information".length()+".json".length()) {
            return new PresetPluginFile(fileName, true);
        }
        // For plugin_information-v19-v21.json this yields -v19-v21, which splits into an empty
        // string, v19 and v21; applyVersionTag rejects the empty piece.
        String verList = fileName.substring("plugin_information".length(), fileName.length()-".json".length());
        String[] vers = verList.split("-");
        if (vers == null) {
            return null;
        }
        PresetPluginFile file = new PresetPluginFile(fileName,false);
        boolean verApply = false;
        // file.version is only ever raised, so after the loop it holds the largest usable tag.
        // With -v21-v19 and a starting value below 21, v21 raises it and v19 then reports no
        // change.
        for (String ver : vers) {
            boolean apply = applyVersionTag(file, ver);
            if (apply) {
                verApply = true;
            }
        }
        // A tagged name where no tag parses as v plus an integer, such as
        // plugin_information-beta.json, is dropped.
        if (verApply) {
            return file;
        }
        return null;
    }

    private List<PresetPluginFile> sortPluginInfos(List<PresetPluginFile> pluginInfos) {
        if (pluginInfos == null || pluginInfos.size() == 0) {
            return null;
        }
        // Sorts in place with a comparator that receives this manager; the returned list is the
        // same object.
        Collections.sort(pluginInfos, new PresetPluginFileComparator(this));
        return pluginInfos;
    }


    private List<PresetPlugin.CpuFilter> parseDeviceRules(JSONArray cInfos) {
        if (cInfos == null) {
            return null;
        }
        List<PresetPlugin.CpuFilter> depends = new ArrayList<PresetPlugin.CpuFilter>();
        try {
            // model is required, so a missing model throws, ends the loop and returns only the
            // filters parsed before that entry. feature is optional and becomes an empty string.
            for (int i=0; i < cInfos.length(); i++) {
                JSONObject cInfo = cInfos.getJSONObject(i);
                PresetPlugin.CpuFilter filter = new PresetPlugin.CpuFilter();
                filter.name = cInfo.getString("model");
                filter.value = cInfo.optString("feature");
                depends.add(filter);
            }
        } catch(JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        return depends;
    }

    private Map<String, PresetPlugin> parsePresetList(JSONArray packageInfos, Map<String, Integer> minPreVerMap) {
        if (packageInfos == null) {
            return null;
        }
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "parsePresetList: " + packageInfos.toString());
        }
        // LinkedHashMap keeps the entries in file order.
        Map<String, PresetPlugin> parses = new LinkedHashMap<String, PresetPlugin>();
        for (int i=0; i < packageInfos.length(); i++) {
            JSONObject packageInfo = null;
            try {
                packageInfo = packageInfos.getJSONObject(i);
            } catch (JSONException e) {
                if (BaseConfiger.isDebug()) {
                    e.printStackTrace();
                }
            }
            if (packageInfo == null) {
                continue;
            }
            // parsePresetPlugin runs before the duplicate check. A repeated package therefore
            // still updates the shared minimum-version map and the database minimum, even though
            // only its first entry in this file is kept.
            PresetPlugin parse = parsePresetPlugin(packageInfo, minPreVerMap);
            if (parse == null) {
                continue;
            }
            if (parses.containsKey(parse.getPackageName())) {
                continue;
            }
            parses.put(parse.getPackageName(), parse);
        }
        return parses;
    }

    private PresetPlugin parsePresetPlugin(JSONObject packageInfo, Map<String, Integer> minPreVerMap) {
        if (packageInfo == null) {
            return null;
        }

        String packageName = parsePackageName(packageInfo);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        // dataType defaults to 1 when absent; only 2 is handled specially below.
        int dataType = getDataType(packageInfo);

        // Keeps a running maximum per package across all files read so far. If an earlier file set
        // 5 and this entry says 3, minVersion becomes 5. A missing minVersion counts as 0.
        int minVersion = Integer.valueOf(packageInfo.optString("minVersion", "0"));
        if (minPreVerMap.containsKey(packageName)) {
            int preVersion = minPreVerMap.get(packageName);
            if (minVersion > preVersion) {
                preVersion = minVersion;
            }
            minVersion = preVersion;
        }
        minPreVerMap.put(packageName, minVersion);

        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "parsePresetPlugin: packageName ： " + packageName);
        }

        // The database gets the minimum for every entry, including dataType 2 entries that produce
        // no plugin.
        PluginDBManager.getInstance(appContext).handlePresetMinVersion(packageName, minVersion);


        // dataType 2: entry only carries the minimum version
        if (dataType == 2) {
            return null;
        }
        String name = packageInfo.optString("name", "");
        String desc = packageInfo.optString("description", "");
        boolean rm = packageInfo.optBoolean("removable", true);
        boolean visible = packageInfo.optBoolean("visible", true);
        String version = packageInfo.optString("version", "0");
        String installTip = packageInfo.optString("installTip", "");
        String signature = packageInfo.optString("signature", "");
        String behavior = packageInfo.optString("behavior", "");
        boolean allowInvoke = packageInfo.optBoolean("accessable", true);
        String fullApkMd5 = packageInfo.optString("md5", "");
        String invokeMethods = packageInfo.optString("invokeMethods", "");
        String dependInfo = packageInfo.optString("dependence", "");
        String apkSize = packageInfo.optString("apkSize", "");
        boolean realTimeUpload = packageInfo.optBoolean("realtimeUpload", true);
        String cmdList = packageInfo.optString("cmdList", "");
        JSONArray cInfos = packageInfo.optJSONArray("cInfos");
        PresetPlugin parse = new PresetPlugin(packageName);
        parse.name = name;
        parse.description = desc;
        parse.updateVersion = 0L;
        parse.removable = rm;
        parse.visible = visible;
        // The version text goes through CommonUtils.toLong before the minimum check below.
        parse.version = CommonUtils.toLong(version);
        parse.signature = signature;
        parse.behavior = behavior;
        parse.installTip = installTip;
        parse.invokeMethods = invokeMethods;
        parse.accessable = allowInvoke;
        parse.fullApkMd5 = fullApkMd5;
        parse.dependence = dependInfo;
        parse.apkSize = apkSize;
        parse.realtimeUpload = realTimeUpload;
        parse.broken = false;
        parse.needRemove = false;
        parse.cmdList = cmdList;
        // Null when cInfos is absent.
        parse.cpuFilters = parseDeviceRules(cInfos);

        // Entries older than the combined minimum are dropped. With minVersion 5, a version of 4
        // yields null, so the package is missing from this file's map.
        if (parse.version < minVersion) {
            return null;
        }

        // The host callback gets the raw JSON object, and only for entries that passed every
        // check.
        CenterCallbackController.getInstance(appContext).getPresetCallback().handleParsePresetInHost(packageName, packageInfo);
        return parse;
    }

    private static String parsePackageName(JSONObject packageInfo) {
        try {
            return packageInfo.getString("packageName");
        }catch (JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static int getDataType(JSONObject packageInfo) {
        return packageInfo.optInt("dataType", 1);
    }

    /**
     * Only tags that start with v are considered; the empty pieces left by the split are rejected
     * here.
     */
    private boolean applyVersionTag(PresetPluginFile file, String version) {
        if (!TextUtils.isEmpty(version) && version.startsWith("v")) {
            return parseVersionNumber(file, version);
        }
        return false;
    }

    //v123
    private boolean parseVersionNumber(PresetPluginFile file, String version) {
        // Strips the leading v. A tag like v12a throws NumberFormatException and counts as not
        // applied.
        String verNum = version.substring(1);
        try{
            int value = Integer.valueOf(verNum);
            // Returns true only when the tag raises file.version, which is how parsePluginInfoFile
            // learns that at least one tag was usable.
            if (value <= file.version) {
                return false;
            }
            file.version = value;
            return true;
        }catch (NumberFormatException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns null when no file applies. Otherwise it returns a map, possibly empty. When several
     * files define the same package, the entry from the file processed last wins, since putAll
     * overwrites.
     */
    public Map<String, PresetPlugin> loadPresetPlugins() {
        List<PresetPluginFile> pluginInfos = loadPluginInfos();
        if (pluginInfos == null || pluginInfos.size() == 0) {
            return null;
        }
        Map<String, PresetPlugin> plugins = new LinkedHashMap<String, PresetPlugin>();
        // Created on each call, so minimums do not carry over between calls to loadPresetPlugins.
        Map<String, Integer> minPreVerMap = new HashMap<String ,Integer>();// pkgName -> minVersion
        for (PresetPluginFile info : pluginInfos) {
            Map<String, PresetPlugin> plugin = loadPreset(info, minPreVerMap);
            if (plugin != null) {
                plugins.putAll(plugin);
            }
        }
        return plugins;
    }

    private Map<String, PresetPlugin> loadPreset(PresetPluginFile info, Map<String, Integer> minPreVersionMap) {
        if (BaseConfiger.isDebug()) {
            Log.d(TAG, "loadPreset: info=" + info.toString());
        }
        BufferedReader br = null;
        try {
            AssetManager assetMan = appContext.getAssets();
            // Lines are joined without separators before JSON parsing. The stream is closed
            // through the reader in the finally block.
            InputStream is = assetMan.open("preset/plugin/" + info.getFileName());
            StringBuilder builder = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(is, Xml.Encoding.UTF_8.toString()),8192);
            String line = null;
            while((line=br.readLine()) != null) {
                builder.append(line);
            }
            JSONArray packageInfos = new JSONArray(builder.toString());
            return parsePresetList(packageInfos, minPreVersionMap);
        }catch(OutOfMemoryError e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }catch(IOException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }catch(JSONException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }finally {
            CommonUtils.closeSafely(br);
        }
        return null;
    }

    private List<PresetPluginFile> loadPluginInfos() {
        // Filtering runs on the raw list before sorting, and each step returns null for an empty
        // list.
        List<PresetPluginFile> fileList = listPresetFiles();
        fileList = filterLatestPlugins(fileList);
        fileList = sortPluginInfos(fileList);
        return fileList;
    }

    private List<PresetPluginFile> listPresetFiles() {
        String fileList[] = null;
        try {
            AssetManager assetMan = appContext.getAssets();
            // A failed listing leaves fileList null, so the method returns null rather than an
            // empty list.
            fileList = assetMan.list("preset/plugin");
        }catch(IOException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        if(fileList != null){
            List<PresetPluginFile> presetPlugins = new ArrayList<PresetPluginFile>();
            for (String name : fileList) {
                if (BaseConfiger.isDebug()) {
                    Log.d(TAG, "checkPresetInfoList: name=" + name);
                }
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // Only names of the form plugin_information*.json are considered; other assets in
                // the folder are skipped.
                if (!name.startsWith("plugin_information") 
                    || !name.endsWith(".json")) {
                    continue;
                }
                PresetPluginFile spInfo = parsePluginInfoFile(name);
                if (spInfo != null) {
                    presetPlugins.add(spInfo);
                }
            }
            return presetPlugins;
        }
        return null;
    }

    // Keeps the default files plus the highest versioned file not above the device SDK level
    private List<PresetPluginFile> filterLatestPlugins(List<PresetPluginFile> pluginInfos) {
        if (pluginInfos == null || pluginInfos.size() == 0) {
            return null;
        }
        // Tags are compared with the device API level, so a v21 file targets SDK 21 and newer.
        int sdkVer = Build.VERSION.SDK_INT;
        
        PresetPluginFile fittedDefaultInfo = null;
        int i = 0;
        // The index moves forward only past default files. Null and tagged entries are removed in
        // place, so the element after a removed one is read at the same index.
        while (true) {
            if (pluginInfos.size() <= i) {
                break;
            }
            PresetPluginFile pluginInfo = pluginInfos.get(i);
            if (pluginInfo == null) {
                pluginInfos.remove(i);
                continue;
            }
            if(pluginInfo.isDefault()) {
                i++;
                continue;
            }
            // Example on SDK 23 with v19, v26 and v21: v26 is skipped, v19 is taken first, then
            // replaced by v21.
            if (sdkVer >= pluginInfo.version) {
                if (fittedDefaultInfo == null) {
                    fittedDefaultInfo = pluginInfo;
                }else if (fittedDefaultInfo.version < pluginInfo.version) {
                    fittedDefaultInfo = pluginInfo;
                }
            }
            pluginInfos.remove(i);
            
        }
        // The chosen tagged file is added after all default files, and sorting later decides the
        // final order.
        if (fittedDefaultInfo != null) {
            pluginInfos.add(fittedDefaultInfo);
        }
        
        // Null when neither a default file nor a fitting tagged file remains.
        if (pluginInfos.size() == 0) {
            return null;
        }
        return pluginInfos;
    }
}
