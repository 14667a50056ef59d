/*
 * Singleton whose lookup ignores its arguments and always returns ServiceProxy.class.
 */
package com.baidu.megapp;

import com.baidu.megapp.proxy.ServiceProxy;

/**
 * Picks the host service a plugin service runs in. The host declares one proxy service, so every
 * plugin service runs in {@link ServiceProxy}.
 */
public final class ServiceRemapper {

    private static final ServiceRemapper INSTANCE = new ServiceRemapper();

    private ServiceRemapper() {
    }

    public static ServiceRemapper getInstance() {
        return INSTANCE;
    }

    /**
     * Neither the target class nor the flag affects the result.
     */
    public Class<?> getAvailableService(Class<?> targetClass, boolean isUseExt) {
        return ServiceProxy.class;
    }
}
