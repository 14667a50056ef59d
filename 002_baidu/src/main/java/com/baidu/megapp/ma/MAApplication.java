/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAActivity, it only holds what the engine hands it.
 */
package com.baidu.megapp.ma;

import android.app.Application;

/**
 * Base of a plugin's Application: made by the engine when the plugin first launches, tied to the
 * host's Application, and told when it is created and when the plugin is unloaded.
 */
public class MAApplication {

    /**
     * The host's Application as handed in by setApplicationProxy. It is null until that call, and
     * nothing in this class reads it back.
     */
    private Application applicationProxy;
    /**
     * The package name given by setTargetPackageName. It is null until set, and a later call
     * replaces it.
     */
    private String targetPackageName;

    public void setApplicationProxy(Application application) {
        this.applicationProxy = application;
    }

    public void setTargetPackageName(String packageName) {
        this.targetPackageName = packageName;
    }

    /**
     * Both lifecycle hooks are empty here, so a subclass overrides them to run its own start-up
     * and teardown.
     */
    public void onCreate() {
    }

    public void onTerminate() {
    }
}
