/*
 * Exposes speech recognition to web pages through the JS bridge, registered under both "appnative"
 * and "asr". Each call wraps the bridge map in a BridgeCallHelper and forwards to the shared
 * VoiceInputLogic singleton. startRecognize hands its helper to that singleton before recording,
 * so the recognizer holds the starting page's callback. Stop and cancel then act on the same
 * singleton session.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.HiApplication;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.VoiceInputLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.utils.VoicePermissionUtil;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

/** 模块 appnative asr
 * 提供给JSBridge语音识别接口
 */
@SuppressWarnings("unused")
public class NativeVoiceModule extends HiModule {
    private final static String TAG = "NativeVoiceModule";

    @Override
    public String[] getMultiModule() {
        return new String[]{"appnative", "asr"};
    }

    /** 判断是否有录音权限
     *
     * @return true 有权限；false 权限不足
     */
    @JSBridgeMethod
    public boolean hasAudioPermission(){
        // Checks against the application context, so the answer does not depend on this module
        // having a page context.
        return VoicePermissionUtil.checkPermission(HiApplication.context, true);
    }

    /** 开始录音
     * @param map 回调map，数据为识别参数
     */
    @JSBridgeMethod
    public void startRecognize(final JBMap map){
        LogUtil.d(TAG, "WebApp:startRecognize");
        // A null map means there is no callback to answer, so the call is dropped silently.
        if(map == null) return;
        BridgeCallHelper helper = new BridgeCallHelper(map);
        try {
            String data = helper.getDataString();
            // Installed before startVoice, so the recognizer already holds this request's helper
            // when recording begins.
            VoiceInputLogic.getInstance().setWebCallback(helper);
            VoiceInputLogic.getInstance().startVoice(getContext(),data);
            // complete only reports that recording started; any exception is logged and the page
            // gets no fail callback.
            helper.complete();
        }
        catch(Exception e){
            LogUtil.e(TAG, "", e);
        }
    }

    /**  停止录音
     * @param map 回调map
     */
    @JSBridgeMethod
    public void stopRecognize(final JBMap map){
        LogUtil.d(TAG, "WebApp:stopRecognize");
        if(map == null) return;
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // The page's reply follows stopVoice's boolean: true gives complete, false gives fail with
        // "failure!".
        boolean ret = VoiceInputLogic.getInstance().stopVoice(getContext());
        if(ret){
            helper.complete();
        }
        else{
            helper.fail("failure!");
        }

    }

    /**  取消录音
     * @param map 回调map
     */
    @JSBridgeMethod
    public void cancelRecognize(final JBMap map) {
        LogUtil.d(TAG, "WebApp:stopRecognize");
        if (map == null) return;
        BridgeCallHelper helper = new BridgeCallHelper(map);
        // Cancel always reports complete; it has no failure path.
        VoiceInputLogic.getInstance().cancelVoice(getContext());
        helper.complete();
    }
}
