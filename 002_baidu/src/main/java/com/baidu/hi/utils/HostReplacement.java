/*
 * Keeps a process-wide set of host rewrite rules and applies them to URLs. parseHostResponse
 * replaces the exact-match and regex rule maps from a JSON domains array and clears the per-host
 * cache. getUrl(String) looks up a URL's host in the cache, then the exact map, then the regex
 * map. start() pushes the stored mapping content to NetManager and HttpClientMgr and, when the
 * stored update time is at least 10 seconds old, requests a new mapping whose callback persists
 * host, domain and update time. Content, URL, domain and timestamp are read lazily from global
 * preferences and written back through their setters.
 */
package com.baidu.hi.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description: 替换URL中HOST的功能
 */

public class HostReplacement {
    /**
     * Maps an exact host, with :port when the URL has one, to its replacement.
     */
    private Map<String, String> oriHostMap = new ConcurrentHashMap<>();
    /**
     * Maps a regex pattern source to a replacement string, which may use group references because
     * it is passed to replaceFirst.
     */
    private Map<String, String> regexHostMap = new ConcurrentHashMap<>();
    /**
     * Memoizes replaceHost results per host. An empty string records a miss, so later lookups skip
     * both maps; parseHostResponse clears this cache after every rule change.
     */
    private Map<String, String> hostCache = new ConcurrentHashMap<>();
    public boolean hasReplacement = false;
    public String passportEntry;


    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile HostReplacement instance;

    /**
     * 0 means not loaded yet; getTimestamp rereads the preference on every call while the value
     * stays 0.
     */
    private long timestamp;

    private String domain;
    private String url;
    String content;

    /**
     * Lets only one start() call proceed; it is reset only when the network is down.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    public static HostReplacement getInstance() {
        if (null == instance) {
            synchronized (HostReplacement.class) {
                if (null == instance) {
                    instance = new HostReplacement();
                }
            }
        }

        return instance;
    }

    private long getTimestamp() {
        if (0 == timestamp) {
            timestamp = PreferenceUtil.getGlobalLong("hr_lt");
        }

        return timestamp;
    }

    public String getDomain() {
        if (domain == null) {
            domain = PreferenceUtil.getGlobalStringOrEmpty("hr_d");
        }

        return domain;
    }

    public boolean isEnabled() {
        // Requires the debug switch to be off and a non-empty mapping service URL.
        return !DebugSetConfig.getInstance().isHostReplacementDisabled() && !TextUtils.isEmpty(getUrl());
    }

    public String getContent() {
        if (null == content) {
            content = PreferenceUtil.getGlobalString("hr_c", "");
        }

        return content;
    }

    public String getUrl(){
        if(null == url){
            url = PreferenceUtil.getGlobalString("hr_u", "");
        }
        return url;
    }

    boolean setContent(String content) {
        // Persists only when the value changed and reports whether it did, whereas setUrl always
        // writes and returns true.
        if (null == this.content || !this.content.equals(content)) {
            this.content = content;
            PreferenceUtil.setGlobalString("hr_c", content);
            return true;
        }

        return false;
    }

     public boolean setUrl(String url) {
        this.url = url;
        PreferenceUtil.setGlobalString("hr_u", url);
        return true;
    }

    void setDomain(String domain) {
        this.domain = domain;
        PreferenceUtil.setGlobalString("hr_d", domain);
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        PreferenceUtil.setGlobalLong("hr_lt", timestamp);
    }

    public void start() {
        // compareAndSet lets the first caller through and makes every later caller return.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        if (!NetworkUtil.isConnected()) {
            // Clearing the flag here lets a later call retry once the device is connected. The
            // disabled case below keeps the flag set, so later start calls on this instance return
            // at once.
            started.set(false);
            return;
        }

        if (!isEnabled()) {
            return;
        }

        // The stored content is applied before any request, so network clients use the last known
        // mapping right away.
        final String localContent = getContent();

        LogUtil.w("HostReplacementRequest", "HostReplacementRequest localContent: " + localContent);
        NetManager.getInstance().replaceHost(localContent);
        HttpClientMgr.getInstance().setHostReplacement(localContent);

        // The stored value is the server's update_time in milliseconds, compared with the local
        // clock. A request goes out when it is at least 10,000 ms behind now.
        if (System.currentTimeMillis() - getTimestamp() >= 10 * 1000) {
            LogUtil.w("HostReplacementRequest", "Need to request");

            final HostReplacement.HostReplacementRequest callback = new HostReplacement.HostReplacementRequest();

            final HttpHeader[] headers = new HttpHeader[] {
                    new HttpHeader("Host", "gateway.example")
            };

            final String str = "http://" + getUrl() + "/hidns/env_mapping?android";
            LogUtil.w("HostReplacementRequest", "HostReplacementRequest requestUrl: " + str);

            // getContent above has already loaded content, so this tests whether a mapping was
            // ever stored. getSync is used when none was stored; otherwise the call goes through
            // get.
            if (TextUtils.isEmpty(content)) {
                HttpClientMgr.getInstance().getSync(str, (Map) null, headers, callback);
            } else {
                HttpClientMgr.getInstance().get(str, null, headers, callback);
            }
        } else {
            LogUtil.w("HostReplacementRequest", "Don't need to request");
        }
    }


    class HostReplacementRequest implements MessageListener {

        @Override
        public void receive(String response) {
            LogUtil.d("HostReplacementRequest", "response: " + response);

            if (response == null) {
                return;
            }
            response = response.trim();

            // A body that parses to null ends handling. A key missing from the JSON leaves its
            // stored value untouched, except for domain.
            final JSONObject json = JSONObject.parseObject(response);
            if (json == null) {
                return;
            }

            final String host = json.getString("host");
            if (!TextUtils.isEmpty(host)) {
                LogUtil.w("HostReplacementRequest", "HostReplacementRequest new host: " + host);
                setContent(host);
            }

            // The field is assigned before the check, so a missing domain sets it to null, and the
            // next getDomain rereads the stored preference instead.
            domain = json.getString("domain");
            if (!TextUtils.isEmpty(domain)) {
                setDomain(domain);
                LogUtil.w("HostReplacementRequest", "HostReplacementRequest domain: " + domain);
            }

            // update_time is in seconds, so multiplying by 1000 gives milliseconds; for example, 5
            // becomes 5000. Values that are not positive are not stored.
            final long timestampTemp = json.getLong("update_time") * 1000L;
            if (timestampTemp > 0) {
                setTimestamp(timestampTemp);
            }
        }

        @Override
        public void fail(int errCode, String url) {
            LogUtil.w("HostReplacementRequest", "onNetError: " + errCode);
        }
    }

    @NonNull
    private String replaceHost(@NonNull final String url) {
        String result = url;

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null) {
            // getPort returns -1 when the URL has no explicit port, so only explicit ports become
            // part of the key.
            host += uri.getPort() != -1 ? ":" + uri.getPort() : "";

            String replacement = hostCache.get(host);
            if (replacement == null) {
                replacement = oriHostMap.get(host);
                if (!TextUtils.isEmpty(replacement)) {
                    hostCache.put(host, replacement);
                    return replaceHostIn(url, uri, host, replacement);
                }

                if (!regexHostMap.isEmpty()) {
                    // Each pattern must match the whole host, and when several match, the winner
                    // depends on ConcurrentHashMap iteration order. Example: key (\w+)\.old with
                    // value $1.new turns api.old into api.new.
                    for (Map.Entry<String, String> entry : regexHostMap.entrySet()) {
                        Matcher m = Pattern.compile(entry.getKey()).matcher(host);
                        if (m.matches()) {
                            String newHost = m.replaceFirst(entry.getValue());
                            hostCache.put(host, newHost);
                            return replaceHostIn(url, uri, host, newHost);
                        }
                    }
                }

                hostCache.put(host, "");
            } else if (replacement.length() != 0) {
                result = replaceHostIn(url, uri, host, replacement);
            }
        }
        return result;
    }

    /**
     * Replaces the host in the url; the scheme is replaced as well when the replacement carries one.
     */
    @NonNull
    private static String replaceHostIn(@NonNull String url, Uri uri, String host, String replacement) {
        String hostPart = host;
        if (replacement.startsWith("http")) {
            hostPart = (uri.getScheme() != null
                    ? uri.getScheme() + "://" : "") + host;
        }
        return url.replace(hostPart, replacement);
    }

    @NonNull
    public String getUrl(@NonNull final String url) {
        String replacedUrl = replaceHost(url);
        LogUtil.w("HostReplacement", "replacedUrl:" + replacedUrl + " url:" + url);
        return replacedUrl;
    }

    public void parseHostResponse(String response) {
        // Synchronized so that two responses cannot interleave their updates to the maps and
        // flags.
        synchronized (this) {
            LogUtil.w("HostReplacement", "Before ParseHostResponse: hasReplacement:" + hasReplacement
                    + " regexHostMap.size:" + regexHostMap.size() + " oriHostMap.size:" + oriHostMap.size());

            JSONObject jsonObject = JSON.parseObject(response);
            JSONArray jsonArray = null;
            if (jsonObject != null) {
                jsonArray = jsonObject.getJSONArray("domains");
            }

            // These are copies of the current rules. Each key found in the response is removed
            // from its copy, so whatever remains afterwards is a rule the response no longer
            // lists, and it is deleted below.
            Map<String, String> tempOriHostMap = new ConcurrentHashMap<>(oriHostMap);
            Map<String, String> tempRegexHostMap = new ConcurrentHashMap<>(regexHostMap);

            if (jsonArray != null && !jsonArray.isEmpty()) {
                hasReplacement = true;

                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject hostObject = jsonArray.getJSONObject(i);
                    String oriDomain = hostObject.getString("ori_domain");
                    String endPoint = hostObject.getString("endpoint");
                    HostType type = HostType.parse(hostObject.getString("pattern"));

                    switch (type) {
                        case REGEX:
                            regexHostMap.put(oriDomain, endPoint);
                            tempRegexHostMap.remove(oriDomain);
                            break;
                        case ORI:
                        default:
                            oriHostMap.put(oriDomain, endPoint);
                            tempOriHostMap.remove(oriDomain);
                            break;
                    }
                }
            } else {
                // An absent or empty array leaves every old key in the copies, so all rules are
                // removed.
                hasReplacement = false;
            }

            if (!tempOriHostMap.isEmpty()) {
                for (String key : tempOriHostMap.keySet()) {
                    oriHostMap.remove(key);
                }
            }

            if (!tempRegexHostMap.isEmpty()) {
                for (String key : tempRegexHostMap.keySet()) {
                    regexHostMap.remove(key);
                }
            }

            // Cleared after the maps change so that results from the old rules, including cached
            // misses, are not reused.
            hostCache.clear();

            LogUtil.w("HostReplacement", "After ParseHostResponse: hasReplacement:" + hasReplacement
                    + " regexHostMap.size:" + regexHostMap.size() + " oriHostMap.size:" + oriHostMap.size());

            if (jsonObject != null) {
                JSONArray settingsArray = jsonObject.getJSONArray("settings");
                if (settingsArray != null) {
                    for (int i = 0; i < settingsArray.size(); i++) {
                        JSONObject settingObject = settingsArray.getJSONObject(i);
                        String id = settingObject.getString("id");
                        String value = settingObject.getString("value");

                        // Only passport_entry is read; other ids are ignored.
                        switch (id) {
                            case "passport_entry":
                                passportEntry = value;
                                break;
                            default:
                                break;
                        }
                    }

                }

            }
        }
    }

    /**
     * Maps the pattern field to a rule kind. parse compares case-insensitively and returns ORI for
     * an unknown or null value, since equalsIgnoreCase(null) is false.
     */
    private enum HostType {
        ORI("ori"),
        REGEX("regex");

        @NonNull
        private String value;

        HostType(@NonNull final String type) {
            this.value = type;
        }

        @NonNull
        protected static HostType parse(@NonNull final String type) {
            for (HostType hostType : HostType.values()) {
                if (hostType.value.equalsIgnoreCase(type)) {
                    return hostType;
                }
            }

            return ORI;
        }
    }

}
