/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAPackageManager, it knows no plugins: nothing is
 * installed, and every load reports failure to its callback.
 */
package com.baidu.megapp.api;

/**
 * Gets a plugin's class loader; resultCode 0 means it loaded.
 */
public interface INewGetClassLoaderCallback {
    /**
     * A nonzero resultCode comes with a null classLoader; TargetActivator.loadAndGetClassLoader
     * passes -1 and null.
     */
    void onGetClassLoaderCallback(int resultCode, ClassLoader classLoader);
}
