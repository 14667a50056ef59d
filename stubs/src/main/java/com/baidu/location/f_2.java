// Stand-in for the location SDK's service host (com.baidu.location.f_2 in the SDK), a device
// service that can't be had here. The location service never runs: it is not serving and has no
// context of its own.
package com.baidu.location;

import android.content.Context;

public class f_2 {
    /** True while the SDK's location service runs; never here. */
    public static boolean isServing = false;

    private static Context serviceContext;

    public static Context getServiceContext() {
        return serviceContext;
    }
}
