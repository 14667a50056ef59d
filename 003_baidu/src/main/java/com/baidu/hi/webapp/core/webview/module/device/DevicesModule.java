/*
 * Gives web pages device facts under "device" and "device": IMEI, model name, screen size with
 * pixel depth, and Android version. Each method builds a BridgeCallHelper from the map, reads the
 * value from the Android platform or DeviceInfo, and sends it with success. A value that comes
 * back null, or a context that cannot serve the request, is reported with fail. Structured results
 * are built in a WritableJBMap and sent as its string form.
 */
package com.baidu.hi.webapp.core.webview.module.device;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;

import com.baidu.hi.HiApplication;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.WritableJBMap;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

@SuppressWarnings("unused")
public class DevicesModule extends HiModule {

    @Override
    public String[] getMultiModule() {
        return new String[]{"device", "device"};
    }


    /** 获取手机唯一的识别码
     * @param map 回调map
     * @finishData IMEI
     */
    @JSBridgeMethod
    public void getDeviceId(final JBMap map){
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // Reads through the application context, so unlike getImei this does not depend on the
        // page's context; a null IMEI gives fail "no data".
        String imei = DeviceInfo.Imei.getIMEI(HiApplication.context);
        if(imei != null){
            helper.success(imei);
        }
        else{
            helper.fail("no data");
        }
    }

    /** 获取设备名字
     * @param map 回调map
     * @finishData deviceName
     */
    @JSBridgeMethod
    public void getDeviceModeName(final JBMap map){
        BridgeCallHelper helper = new BridgeCallHelper(map);
        String deviceName = android.os.Build.MODEL;
        if(deviceName != null){
            helper.success(deviceName);
        }
        else{
            helper.fail("no data");
        }
    }


    /** 获取IMEI
     * @param map 回调map
     * @finishData IMEI
     */
    @JSBridgeMethod
    public void getImei(final JBMap map){
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // A null page context fails with "Context Error" before DeviceInfo is asked.
        if(getContext()==null){
            helper.fail("Context Error");
            return;
        }
        String imei = DeviceInfo.Imei.getIMEI(getContext());
        if(imei != null){
            helper.success(imei);
        }
        else{
            helper.fail("no data");
        }
    }

    /** 获取屏幕大小
     * @param map 回调map
     * @finishData width height pixelDepth colorDepth,其中pixelDepth为字节，colorDepth为位
     */
    @JSBridgeMethod
    public void getScreenSize(final JBMap map){
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // Screen metrics come from the Activity's window manager, so a non-Activity context fails
        // even when it is not null.
        if(getContext() == null || !(getContext() instanceof Activity)){
            helper.fail("Context Error");
            return ;
        }
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();  //屏幕尺寸类
        // Fills dm with the default display's width and height in pixels.
        display.getMetrics(dm);
        PixelFormat pixelformat = new PixelFormat();
        // getPixelFormatInfo fills bytesPerPixel and bitsPerPixel for the display's format; for
        // RGBA_8888 these are 4 and 32, sent as pixelDepth and colorDepth.
        PixelFormat.getPixelFormatInfo(display.getPixelFormat(), pixelformat);
        WritableJBMap jObj = new WritableJBMap.Create();
        jObj.putInt("width", dm.widthPixels);
        jObj.putInt("height", dm.heightPixels);
        jObj.putInt("pixelDepth", pixelformat.bytesPerPixel);
        jObj.putInt("colorDepth", pixelformat.bitsPerPixel);
        helper.success(jObj.toString());
    }

    /** 获得手机android版本及版本号
     * @param map 回调map
     * @finishData
     * {
     * "type":"android"
     * "versionInt":SDK版本号
     * "version":"版本号 x.x.x"
     * }
     */
    @JSBridgeMethod
    public void getSysVersion(final JBMap map){
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // SDK_INT is the API level and RELEASE the user-visible version string, so a device on API
        // 28 reports versionInt 28 and version "9".
        int sysVersionInt = android.os.Build.VERSION.SDK_INT;
        String sysVersion = android.os.Build.VERSION.RELEASE;
        WritableJBMap jObj = new WritableJBMap.Create();
        jObj.putString("type", "android");
        jObj.putInt("versionInt", sysVersionInt);
        jObj.putString("version", sysVersion);
        helper.success(jObj.toString());
    }

}
