/*
 * Speaks text through the TtsManager singleton. startSpeak reads "text" and "gender" from the data
 * map, then initialises the manager with the context, configures the gender and speaks, in that
 * order. cancelSpeak stops speech without replying.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.tts.TtsManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

/**
 * Function. tts.
 */
public class NativeTTSModule extends HiModule {

    private static final String TAG = "NativeTTSModule";

    @JSBridgeMethod
    public void startSpeak(JBMap jbMap) {

        LogUtil.d("NativeTTSModule", "WebApp:startRecognize");

        // A null bridge map returns with no reply, and so does a null data map below.
        if (jbMap == null) {
            return;
        }
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);
        JBMap map = bridgeCallHelper.getDataMap();
        if (map != null) {
            try {
                String text = map.getString("text");
                String gender = map.getString("gender");
                TtsManager.getInstance().init(getContext());
                // The gender is inserted into the JSON without quotes, e.g. a gender of 1 yields
                // {"gender":1}.
                TtsManager.getInstance().config("{\"gender\":" + gender + "}");
                TtsManager.getInstance().speak(text);
                bridgeCallHelper.success();

            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
                bridgeCallHelper.fail();
            }
        }
    }

    @JSBridgeMethod
    public void cancelSpeak(JBMap jbMap) {
        TtsManager.getInstance().cancel();
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "tts"};
    }
}
