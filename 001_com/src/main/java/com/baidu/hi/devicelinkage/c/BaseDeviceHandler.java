/*
 * Base for device event handlers: each instance is injected through the app component when it is
 * created, and strings are looked up through the application context's resources.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.HiApplication;

abstract class BaseDeviceHandler implements DeviceEventHandler {
    BaseDeviceHandler() {
        HiApplication.getAppComponent().inject(this);
    }

    String getString(int resId) {
        return HiApplication.context.getResources().getString(resId);
    }

    String getString(int resId, Object... formatArgs) {
        return HiApplication.context.getResources().getString(resId, formatArgs);
    }
}
