/*
 * Reports the app language and the user's font size to web pages under "device" and "language".
 */
package com.baidu.hi.webapp.core.webview.module.device;

import com.baidu.hi.HiApplication;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.FontSizeManager;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

import java.util.Locale;

@SuppressWarnings("unused")
public class DeviceLanguageModule extends HiModule {
    @Override
    public String[] getMultiModule() {
        return new String[]{"device", "language"};
    }


    /**
     * 获取用户当前语言
     * @param map 回调map
     * @finishData
     * “zh-Hans”(中文简体) “en”(英语)
     */
    @JSBridgeMethod
    public void getCurrent(final JBMap map){
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // Only an exact match with Locale.CHINA (zh_CN) gives "zh-Hans"; any other locale, such as
        // zh_TW or plain zh, falls back to "en".
        String language = HiApplication.getLocale().equals(Locale.CHINA)?"zh-Hans":"en";
        helper.success(language);
        return;
    }

    /**
     * 获取用户设备设置的字体大小
     * @param map 回调map
     */
    @JSBridgeMethod
    public void getSize(final JBMap map) {
        int fontSize = FontSizeManager.getFontSize(getContext());
        // Bypasses BridgeCallHelper and calls the "onsuccess" callback directly with the size as a
        // string; a null map or missing callback means nothing is sent.
        if (map != null) {
            JBCallback jbCallback = map.getCallback("onsuccess");
            if (jbCallback != null) {
                jbCallback.apply(String.valueOf(fontSize));
            }
        }
    }
}
