/* Stand-in for the map SDK (com.baidu.mapapi), a map renderer and map-data service that can't be had here; see map/BaiduMap. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}
