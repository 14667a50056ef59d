// Stand-in for the wallet SDK's request-data cache (com.baidu.wallet.core.beans.BeanRequestCache):
// the data of the requests in progress, by key, which the SDK's screens hand to each other.
package com.baidu.wallet.core.beans;

import java.util.HashMap;
import java.util.Map;

public class BeanRequestCache {
    private static final BeanRequestCache INSTANCE = new BeanRequestCache();

    private final Map<String, Object> requests = new HashMap<>();

    /** Why a card is being bound. */
    public enum BindCategory {
        Initiative
    }

    public static BeanRequestCache getInstance() {
        return INSTANCE;
    }

    public synchronized void addBeanRequestToCache(String key, Object request) {
        requests.put(key, request);
    }

    public synchronized Object getBeanRequestFromCache(String key) {
        return requests.get(key);
    }

    public synchronized void clearPaySdkRequestCache() {
        requests.clear();
    }
}
