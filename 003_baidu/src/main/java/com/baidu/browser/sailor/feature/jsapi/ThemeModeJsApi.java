/*
 * Answers getMode with the quoted string "night" or "day", taken from the sailor night-theme
 * setting.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.featurecenter.JsFeature;
import com.baidu.browser.sailor.util.RegexUtil;

/**
 * 夜间模式jsapi实现
 */
public class ThemeModeJsApi extends JsFeature {

    @Override
    public void dispatch(String aMethod, String aParams, String aCallback) {
        // aMethod must not be null here, since equals is called on it. Other method names get no
        // reply.
        if (aMethod.equals("getMode")) {
            String mode = BdSailor.getInstance().getSailorSettings()
                    .isNightTheme() ? "night" : "day";
            String script = RegexUtil.buildQuotedCallback(aCallback, mode, "'");
            BdLog.d("jsapi", "script = " + script);
            runJsCallback(script);
        }
    }
}
