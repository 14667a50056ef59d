/*
 * Per-app cache settings with final fields. They can be built only through the nested Builder,
 * because the constructor is package-private. WebCacheManager stores these entries and turns each
 * into a CacheRecord.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.model;

import java.util.ArrayList;

/**
 * 一个应用的网页缓存配置
 */
public class WebCacheEntry {
    public final long appAgentId; //AgentId
    public final String domain; //域名
    public final long lastModified; //配置修改时间(毫秒)
    public final long accessFrequency; //缓存有效期(毫秒)
    public final String mainPath; //应用主页地址
    public final int type; //缓存类型
    public final int status;
    /**
     * 不缓存的地址; null when none was set.
     */
    public final ArrayList<String> excludeUrls;

    /**
     * Copies the builder's values. excludeUrls is the builder's own list, not a copy, so later
     * changes to that list show through the entry.
     */
    WebCacheEntry(Builder builder) {
        appAgentId = builder.appAgentId;
        domain = builder.domain;
        lastModified = builder.lastModified;
        accessFrequency = builder.accessFrequency;
        mainPath = builder.mainPath;
        type = builder.type;
        status = builder.status;
        excludeUrls = builder.excludeUrls;
    }

    /**
     * appAgentId, domain, lastModified, accessFrequency and mainPath are required; type, status
     * and excludeUrls default to 0, 0 and null.
     */
    public static class Builder {
        final long appAgentId;
        final String domain;
        final long lastModified;
        final long accessFrequency;
        final String mainPath;
        /**
         * Not final, so the setters can fill these in any order before build.
         */
        int type;
        int status;
        ArrayList<String> excludeUrls;

        public Builder(long appAgentId, String domain, long lastModified, long accessFrequency, String mainPath) {
            this.appAgentId = appAgentId;
            this.domain = domain;
            this.lastModified = lastModified;
            this.accessFrequency = accessFrequency;
            this.mainPath = mainPath;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        /**
         * Passing null keeps excludeUrls null; WebCacheManager then hands the page cache an empty
         * list.
         */
        public Builder setExcludeUrls(ArrayList<String> excludeUrls) {
            this.excludeUrls = excludeUrls;
            return this;
        }

        /**
         * Each call makes a new entry from the builder's current values, so one builder can build
         * several entries.
         */
        public WebCacheEntry build() {
            return new WebCacheEntry(this);
        }
    }
}
