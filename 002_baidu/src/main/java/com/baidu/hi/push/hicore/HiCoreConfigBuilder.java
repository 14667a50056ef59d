/*
 * Turns a JSON session configuration read from assets into the string handed to the core session.
 * It stamps the app's IM version into "client", rewrites the "host" block either with a debug
 * custom host or through a HostReplacement, and copies the current log levels into "debug". The
 * result is a JSON string, or null when the context or input is missing or the text cannot be
 * parsed.
 */
package com.baidu.hi.push.hicore;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.hi.push.support.PackageUtil;
import com.baidu.hi.utils.DebugSetConfig;
import com.baidu.hi.utils.HostReplacement;
import com.baidu.hi.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiCoreConfigBuilder {

    /**
     * Returns null when the context is null, the config is empty, parsing fails or the parsed
     * object has no keys. A JSONException thrown after parsing, such as a missing "client", "host"
     * or "debug" object, is logged, the remaining steps are skipped, and the partly edited object
     * is still returned.
     */
    public String buildSessionConfig(@Nullable Context context, @Nullable String assetsConfig, @Nullable HostReplacement hostReplacement) {

        if (context == null) {
            return null;
        }

        if (TextUtils.isEmpty(assetsConfig)) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(assetsConfig);
            JSONObject client = json.getJSONObject("client");
            if (client != null) {
                client.put("imversion", PackageUtil.getImVersion(context));
            }

            // The debug custom host takes precedence and replaces the whole host object with one
            // name and its port as a string, dropping every other host key.
            if (DebugSetConfig.getInstance().isCustomHostEnabled()) {
                JSONObject host = new JSONObject();
                JSONArray hostNameArray = new JSONArray();
                hostNameArray.put(DebugSetConfig.getInstance().getCustomHost());
                host.put("host_name", hostNameArray);
                JSONArray hostPortArray = new JSONArray();
                hostPortArray.put(Integer.toString(DebugSetConfig.getInstance().getCustomPort()));
                host.put("host_port", hostPortArray);
                json.put("host", host);
            } else if (hostReplacement != null && hostReplacement.hasReplacement) {
                JSONObject host = json.getJSONObject("host");
                // The alternative host lists (host_name_static here and host_name_p1 below) are
                // removed, so only the replaced names remain in the block.
                host.remove("host_name_static");
                JSONArray hostNameArray = host.getJSONArray("host_name");
                // Sets drop duplicates when several names map to the same host, and their
                // iteration order, not the original array order, sets the new order.
                Set<String> hostNameSet = new HashSet<>();
                Set<Integer> hostPortSet = new HashSet<>();
                for (int i = 0; i < hostNameArray.length(); i++) {
                    String hostName = "http://" + hostNameArray.getString(i);
                    String replacedUrl = hostReplacement.getUrl(hostName);
                    Uri uri = Uri.parse(replacedUrl);
                    String newHostName = uri.getHost();
                    if (newHostName != null) {
                        hostNameSet.add(newHostName);
                    }

                    int port = uri.getPort();
                    // Only explicit ports are collected. If no replaced URL carries a port,
                    // the original host_port is kept.
                    if (port != -1) {
                        hostPortSet.add(port);
                    }
                }

                JSONArray newHostName = new JSONArray();
                for (String name : hostNameSet) {
                    newHostName.put(name);
                }
                host.put("host_name", newHostName);
                host.remove("host_name_p1");

                JSONArray newHostPort = new JSONArray();
                for (Integer port : hostPortSet) {
                    newHostPort.put(port);
                }
                if (newHostPort.length() > 0) {
                    host.put("host_port", newHostPort);
                }
                json.put("host", host);
            }

            // Log levels are read when the config is built, so later level changes only take
            // effect after the config is rebuilt.
            JSONObject debug = json.getJSONObject("debug");
            if (debug != null) {
                debug.put("logcatlevel", LogUtil.getLogcatLevel());
                debug.put("fileloglevel", LogUtil.getFileLogLevel());
            }
        } catch (JSONException err) {
            LogUtil.e("HiCoreConfig", "GetHicoreSessionConfig", err);
        }

        if (json != null && json.length() > 0) {
            return json.toString();
        }

        return null;
    }
}
