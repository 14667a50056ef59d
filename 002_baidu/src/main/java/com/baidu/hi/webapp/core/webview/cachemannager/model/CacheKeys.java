/*
 * Holds the key prefix that WebCacheManager joins with an app's agent id.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.model;

/**
 * 网页缓存的键
 */
public final class CacheKeys {
    /**
     * 应用缓存配置的键前缀, 后接应用的 agentId
     */
    public static final String AGENT_PREFIX = "agent_";

    private CacheKeys() {
    }
}
