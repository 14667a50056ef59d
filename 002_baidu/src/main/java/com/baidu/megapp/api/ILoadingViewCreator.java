/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAPackageManager, it knows no plugins: nothing is
 * installed, and every load reports failure to its callback.
 */
package com.baidu.megapp.api;

import android.content.Context;
import android.view.View;

/**
 * Makes the view shown while a plugin loads.
 */
public interface ILoadingViewCreator {
    /**
     * The context passed in is the one to build the view with; the view returned is what shows
     * while the load runs.
     */
    View createLoadingView(Context context);
}
