/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAPackageManager, it knows no plugins: nothing is
 * installed, and every load reports failure to its callback.
 */
package com.baidu.megapp.ma;

import android.content.Context;
import android.content.Intent;

public final class Util {

    /**
     * Holds static helpers only, so no instance is ever made.
     */
    private Util() {
    }

    /**
     * Whether the plugins of this process run in the separate plugin process; with no plugins,
     * they all stay in the main process.
     */
    public static boolean isUseExt(Context context, String processName) {
        // Always false, whatever the arguments, so every caller, including the Intent overload,
        // keeps its plugins in the main process.
        return false;
    }

    /**
     * The same, for the plugin that the intent's component names.
     */
    public static boolean isUseExt(Context context, Intent intent) {
        // An intent with no component passes null as the process name, and that argument is never
        // read. getComponent is called once to test the component and once to read it.
        return isUseExt(context, intent.getComponent() == null ? null : intent.getComponent().getPackageName());
    }
}
