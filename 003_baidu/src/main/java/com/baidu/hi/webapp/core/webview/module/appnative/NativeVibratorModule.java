/*
 * Vibrates the device for page calls through VibratorUtils. vibrate takes a duration string, and
 * vibrateCycle turns a comma-separated pattern into a long array with an optional repeat index.
 * Parse errors are logged, and neither call sends a reply.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import android.text.TextUtils;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.VibratorUtils;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * 震动.
 */
public class NativeVibratorModule extends HiModule {

    private static final String TAG = "NativeVibratorModule";

    @JSBridgeMethod
    public void vibrate(String data) {
        try {
            // Null or non-numeric data makes parseLong throw; the exception is caught and logged
            // and nothing vibrates.
            long duration = Long.parseLong(data);

            VibratorUtils.vibrate(getContext(), duration);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    @JSBridgeMethod
    public void vibrateCycle(JBMap map) {
        try {
            String pattern = map.getString("pattern");
            String repeat = map.getString("repeat");
            if (TextUtils.isEmpty(pattern)) {
                return;
            }

            // Only digit-only values are read, so the default of -1 is what vibratePattern gets for
            // a missing or "-1" repeat.
            int repeatWhich = -1;
            if (!TextUtils.isEmpty(repeat) && TextUtils.isDigitsOnly(repeat)) {
                repeatWhich = Integer.parseInt(repeat);
            }

            // 转换模式串为时长数组
            String[] usedPatternArm = pattern.split(",");
            // Each entry must parse as a long, e.g. "100,200,300" gives {100, 200, 300}, while
            // "100, 200" throws on the space and nothing vibrates.
            long[] usedPatternLong = new long[usedPatternArm.length];
            for (int i = 0; i < usedPatternArm.length; i++) {
                usedPatternLong[i] = Long.parseLong(usedPatternArm[i]);
            }
            VibratorUtils.vibratePattern(getContext(), usedPatternLong, repeatWhich);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "vibrator"};
    }
}
