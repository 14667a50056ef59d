/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAPackageManager, it knows no plugins: nothing is
 * installed, and every load reports failure to its callback.
 */
package com.baidu.megapp.ma;

import android.app.Application;

/**
 * Base of the plugins' activities; the host registers one listener for their lifecycles.
 */
public class MAActivity {

    /**
     * Adds nothing to the platform's Application.ActivityLifecycleCallbacks. It gives plugin code
     * its own type to register.
     */
    public interface ActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    }

    /**
     * Set by the host and shared by every caller in the process. It is null until
     * setActivityLifecycleCallbacks runs, and each call replaces the earlier listener, so only one
     * is ever held.
     */
    private static ActivityLifecycleCallbacks sCallbacks;

    public static void setActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        sCallbacks = callbacks;
    }

    public static ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return sCallbacks;
    }
}
