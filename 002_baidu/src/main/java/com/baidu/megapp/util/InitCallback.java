package com.baidu.megapp.util;

/**
 * Told when a plugin's environment has been loaded.
 */
public interface InitCallback {

    /**
     * @param retCode     0 when the environment is ready, -1 when it could not be loaded
     * @param packageName the plugin's package
     */
    void onEnd(int retCode, String packageName);
}
