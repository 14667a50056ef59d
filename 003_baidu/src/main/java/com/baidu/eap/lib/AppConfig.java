/*
 * Holds one app's SDK settings, fixed at construction except for the base URL, public key URI and
 * secret, which EapConfigEditor changes in place. Because the editor writes straight into the
 * config it wraps, every holder of that config sees the new values at once. The context is reduced
 * to the application context, so the config can outlive an activity.
 */
package com.baidu.eap.lib;

import android.content.Context;

import java.util.Locale;

/**
 * What the SDK needs to know of the app and its server: keys, account, base URL, public key.
 * EapConfigEditor changes the settings a config file may override (ConfigFileReader).
 */
public class AppConfig {

    /** Changes a config's overridable settings. */
    public static class EapConfigEditor {
        private final AppConfig config;

        public EapConfigEditor(AppConfig config) {
            this.config = config;
        }

        /**
         * Each setter returns the editor so that calls can be chained, for example new
         * EapConfigEditor(config).setDebugBaseUrl(url).setSecretKey(key).
         */
        public EapConfigEditor setDebugBaseUrl(String url) {
            config.baseUrl = url;
            return this;
        }

        public EapConfigEditor setPubKeyUri(String uri) {
            config.pubKeyUri = uri;
            return this;
        }

        public EapConfigEditor setSecretKey(String secretKey) {
            config.appSecret = secretKey;
            return this;
        }
    }

    private final Context context;
    private final String appId;
    /**
     * Public and final, so it can be read directly as well as through getAppKey.
     */
    public final String appKey;
    private String appSecret;
    private final String companyId;
    private final String accountId;
    /**
     * Public and not final, so it can also be changed without the editor.
     */
    public String baseUrl;
    private String pubKeyUri;

    public AppConfig(Context context, String appId, String appKey, String appSecret,
            String companyId, String accountId, String baseUrl, String pubKeyUri) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.companyId = companyId;
        this.accountId = accountId;
        this.baseUrl = baseUrl;
        this.pubKeyUri = pubKeyUri;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getPubKeyUri() {
        return pubKeyUri;
    }

    /** The language the SDK's screens and requests use: the device's. */
    public Locale getLocale() {
        // Read on each call, so a change of the device language is picked up without a new config.
        return Locale.getDefault();
    }
}
