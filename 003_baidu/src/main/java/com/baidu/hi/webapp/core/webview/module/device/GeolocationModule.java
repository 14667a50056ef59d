/*
 * Gets the device's address for a web page under "device" and "geolocation", after asking for
 * location permission. get starts a permission request that carries the bridge map as its only
 * extra. PermissionHelper then calls onPermissionGranted or onPermissionDenied, and each rebuilds
 * a BridgeCallHelper from extras[0]. LocationHelper is asked for a location only after permission
 * is granted.
 */
package com.baidu.hi.webapp.core.webview.module.device;

import android.app.Activity;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.location.LocationHelper;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.location.BDLocation;

import java.util.List;

@SuppressWarnings("unused")
public class GeolocationModule extends HiModule implements PermissionCallback {
    private final static String TAG = "GeolocationModule";

    @Override
    public String[] getMultiModule() {
        return new String[]{"device", "geolocation"};
    }


    /**
     * 获取地理位置
     * @param map 回调map
     */
    @JSBridgeMethod
    public void get(final JBMap map){
        Activity activity;
        // Falls back to the top activity when the module's context is not an Activity, since the
        // permission request is built with an Activity.
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        } else {
            activity = BaseBridgeActivity.getTopActivity();
        }
        PermissionHelper.PermissionRequest.with(activity)
                .addLocation()
                .callback(this)
                .setParams(new Object[]{map})
                .showRationale(true)
                .request();
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> pers, Object[] extras) {
        BridgeCallHelper helper = new BridgeCallHelper((JBMap) extras[0]);
        if (this.getContext() == null) {
            helper.fail("data error");
            return;
        }

        LocationHelper.getInstance(this.getContext()).requestLocation(new LocationHelper.CallbackArgs() {
            @Override
            public void onReceiveLocation(BDLocation location, Object origObject) {
                // Sends the address string from the BDLocation when the location arrives.
                helper.success(location.getAddrStr());
            }
        });
        // Runs right after the request is issued, so the page first gets "getting" and only later
        // the address from the callback above.
        helper.success("getting");
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> pers, Object[] extras, boolean[] grantState) {
        BridgeCallHelper helper = new BridgeCallHelper((JBMap) extras[0]);
        // A denial is reported with the same "data error" message as a missing context.
        helper.fail("data error");
    }
}
