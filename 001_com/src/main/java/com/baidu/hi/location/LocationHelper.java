/*
 * Process-wide singleton that adapts LbsLocationManager's one-shot callback to the simpler
 * CallbackArgs form. Each requestLocation call starts its own one-off request. Success is
 * forwarded with no extra object; failures end there.
 */
package com.baidu.hi.location;

import android.content.Context;

import com.baidu.location.BDLocation;

/**
 * One-off location fixes for who needs where the user is now (a page asking for it, for one),
 * got through LbsLocationManager.
 */
public class LocationHelper {

    /**
     * Hears of a fix: the location, and what was asked with it (nothing here).
     */
    public interface CallbackArgs {
        void onReceiveLocation(BDLocation location, Object origObject);
    }

    /**
     * Volatile, so that with the double-checked creation below no thread sees a half-built
     * instance.
     */
    private static volatile LocationHelper instance;

    private final Context context;

    private LocationHelper(Context context) {
        // Keeps the application context, because the singleton lives for the whole process and
        // holding an activity here would keep it alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; the context passed on later calls is ignored.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Asks for one fix; the callback hears of it when it succeeds, and of nothing when it fails.
     */
    public void requestLocation(final CallbackArgs callback) {
        LbsLocationManager.getInstance(context).requestLocationOnce(new LbsLocationManager.LocationCallback() {
            @Override
            public void onSuccessLocation(BDLocation bdLocation) {
                // The second argument is always null from this path.
                callback.onReceiveLocation(bdLocation, null);
            }

            @Override
            public void onFailLocation(int errorCode) {
            }
        });
    }
}
