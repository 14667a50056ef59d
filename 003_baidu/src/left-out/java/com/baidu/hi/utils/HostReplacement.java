/*
 * Keeps a host-mapping string, a lookup server address, a domain and a last-update time. Each is
 * cached in a field and stored in global preferences under its own short key. The getters load
 * from preferences on first use and the setters write both places. start() runs once per process
 * unless the network is down, and it applies the stored mapping to NetManager and HttpClient. When
 * the stored update time is at least ten seconds old, it also asks the lookup server for a new
 * mapping. The inner callback parses the JSON reply and saves host, domain and update time through
 * the setters.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.net.NetManager;
import com.baidu.hi.network.http.HttpCallback;
import com.baidu.hi.network.http.HttpClient;
import com.baidu.hi.network.http.HttpHeader;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HostReplacement {

    /**
     * Created lazily by getInstance() with double-checked locking; volatile makes the other
     * threads see the finished object.
     */
    private static volatile HostReplacement instance;

    /**
     * Milliseconds since the epoch; 0 means not yet loaded.
     */
    private long timestamp;

    private String domain;
    private String url;
    /**
     * Package-visible and read directly by start(), which relies on getContent() having loaded it
     * first.
     */
    String content;

    /**
     * Set by the first start(); cleared again only when there is no network, so a run that finds
     * the feature disabled also blocks later calls.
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
        // Zero is the "not loaded" marker, so a stored value of 0 is read from preferences again
        // on every call.
        if (0 == timestamp) {
            timestamp = PreferenceUtil.getGlobalLong("hr_lt");
        }

        return timestamp;
    }

    public String getDomain() {
        // Null marks "not loaded"; a missing key gives an empty string, which then stays cached.
        if (domain == null) {
            domain = PreferenceUtil.getGlobalStringOrEmpty("hr_d");
        }

        return domain;
    }

    public boolean isEnabled() {
        // Needs both the debug switch off and a non-empty server address, so with no stored
        // address the whole feature stays off.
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
        // Returns true only when the value changed, and skips the preference write for an
        // unchanged value.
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
        // compareAndSet lets only one caller through even when several threads call start() at
        // once.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        if (!NetworkUtil.isConnected()) {
            // Clears the flag so a later call, once the device is online, can try again.
            started.set(false);
            return;
        }

        if (!isEnabled()) {
            return;
        }

        final String localContent = getContent();

        LogUtil.w("HostReplacementRequest", "HostReplacementRequest localContent: " + localContent);
        // The cached mapping is applied before any request, so the stored value is used on this
        // launch even if the fetch later fails.
        NetManager.getInstance().replaceHost(localContent);
        HttpClient.getInstance().replaceHost(localContent);

        // getTimestamp() holds the server's update time in milliseconds; a never-stored value of 0
        // makes the difference huge, so the first run always fetches.
        if (System.currentTimeMillis() - getTimestamp() >= 10 * 1000) {
            LogUtil.w("HostReplacementRequest", "Need to request");

            final HostReplacement.HostReplacementRequest callback = new HostReplacement.HostReplacementRequest();

            // The fixed Host header makes the server choose the virtual host by this name, not by
            // the address taken from getUrl().
            final HttpHeader[] headers = new HttpHeader[] {
                    new HttpHeader("Host", "gateway.example")
            };

            final String str = "http://" + getUrl() + "/hidns/env_mapping?android";
            LogUtil.w("HostReplacementRequest", "HostReplacementRequest requestUrl: " + str);

            // The field is already loaded by getContent() above, so empty here means no mapping
            // has ever been stored and the request goes through the synchronous call.
            if (TextUtils.isEmpty(content)) {
                HttpClient.getInstance().requestSync(str, (Map) null, headers, callback);
            } else {
                HttpClient.getInstance().requestAsync(str, null, headers, callback);
            }
        } else {
            LogUtil.w("HostReplacementRequest", "Don't need to request");
        }
    }


    /**
     * Inner class, so its setter calls and the direct write to domain act on the enclosing
     * singleton.
     */
    class HostReplacementRequest implements HttpCallback {

        @Override
        public String onSuccessed(String response) {
            LogUtil.d("HostReplacementRequest", "response: " + response);

            if (response == null) {
                return null;
            }
            response = response.trim();

            // A reply that parses to null ends handling with nothing stored.
            final JSONObject json = JSONObject.parseObject(response);
            if (json == null) {
                return null;
            }

            final String host = json.getString("host");
            if (!TextUtils.isEmpty(host)) {
                LogUtil.w("HostReplacementRequest", "HostReplacementRequest new host: " + host);
                setContent(host);
            }

            // The field is written before the emptiness check, so an empty or missing "domain"
            // clears the in-memory value without touching preferences.
            domain = json.getString("domain");
            if (!TextUtils.isEmpty(domain)) {
                setDomain(domain);
                LogUtil.w("HostReplacementRequest", "HostReplacementRequest domain: " + domain);
            }

            // The server sends seconds, so the value is scaled by 1000 to compare with
            // System.currentTimeMillis() in start(); non-positive values are not stored.
            final long timestampTemp = json.getLong("update_time") * 1000L;
            if (timestampTemp > 0) {
                setTimestamp(timestampTemp);
            }

            return null;
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public boolean shouldCancel() {
            return false;
        }

        @Override
        public String onNetError(int errCode) {
            LogUtil.w("HostReplacementRequest", "onNetError: " + errCode);
            return null;
        }
    }
}
