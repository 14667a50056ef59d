// Stand-in for the wallet SDK's module request (com.baidu.wallet.router.RouterRequest): provider,
// action and data.
package com.baidu.wallet.router;

import java.util.HashMap;

/**
 * Only stored; the stub LocalRouter answers every request without reading it.
 */
public class RouterRequest {
    private String provider;
    private String action;
    private final HashMap<String, Object> data = new HashMap<>();

    public RouterRequest provider(String provider) {
        this.provider = provider;
        return this;
    }

    public RouterRequest action(String action) {
        this.action = action;
        return this;
    }

    public RouterRequest data(String key, Object value) {
        data.put(key, value);
        return this;
    }
}
