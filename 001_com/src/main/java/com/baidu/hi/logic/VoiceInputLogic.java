/*
 * Carries voice-input requests with JSON parameters to a voice input plugin and reports the
 * outcome through a WebCallback as JSON. startVoice, stopVoice and cancelVoice forward commands to
 * HiPluginImpl together with a VoiceInputListener built around this object, and the plugin calls
 * back into the VoiceInputCallback methods here. A VoiceStatus field tracks the session. The
 * stopPending and cancelPending flags record which request is waiting for the plugin to exit, so
 * that onExit sends one matching notification. Partial, final, error and no-plugin reports all
 * reuse one shared resultJson object and overwrite its fields each time.
 */
package com.baidu.hi.logic;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voiceinput.VoiceInputCallback;
import com.baidu.hi.voiceinput.VoiceInputListener;
import com.baidu.hi.voiceinput.VoiceInputManager;
import com.baidu.hi.voiceinput.VoiceStatus;
import com.baidu.hi.webapp.utils.WebCallback;

/**
 * 语音输入
 */
public class VoiceInputLogic implements VoiceInputCallback {

    private static volatile VoiceInputLogic instance;
    // 正在转写，结束/取消缓存，防止多次ui事件,不然自己也回调到自己
    private boolean stopPending;
    private boolean cancelPending;
    /**
     * Session state: it begins at EXIT, and onExit ignores its DISMISS value.
     */
    private VoiceStatus status;
    private WebCallback webCallback;
    private final VoiceInputListener pluginListener;
    /**
     * The same object goes to notifyResult on every partial, final, error and no-plugin report, so
     * a receiver that keeps the reference sees later overwrites.
     */
    private final JSONObject resultJson = new JSONObject();

    /**
     * constructor
     */
    public VoiceInputLogic() {
        status = VoiceStatus.EXIT;
        cancelPending = false;
        stopPending = false;
        // The listener is built with this instance, which routes the plugin callbacks to the
        // methods below.
        pluginListener = new VoiceInputListener(this);
    }

    /**
     * 返回唯一实例
     *
     * @return 实例变量
     */
    public static VoiceInputLogic getInstance() {
        if (instance == null) {
            // The lock object is NetManager.class; the volatile field makes the unlocked first
            // check see a completed instance.
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new VoiceInputLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 释放录音资源
     */
    private void releaseVoiceResources() {
        VoiceInputManager.getInstance().release();
    }

    /**
     * @param context 上下文
     * @param jsParam 参数json串
     */
    public void startVoice(Context context, String jsParam) {
        LogUtil.D("VoiceLogic", "--voiceStart--" + status);
        // Status is set to START before the plugin call so that onReady can move it to READY.
        status = VoiceStatus.START;
        JSONObject param = new JSONObject();
        // A null jsParam yields an empty object; in both cases long_voice is forced to true and
        // overrides any value the caller sent.
        if (jsParam != null) {
            param = JSON.parseObject(jsParam);
        }
        param.put("long_voice", true);
        LogUtil.d("VoiceLogic", "--params--" + param.toString());
        HiPluginImpl.getInstance().voiceInputPlugin(context, "startVoice", param.toString(), pluginListener);
    }

    public void setWebCallback(WebCallback webCallback) {
        this.webCallback = webCallback;
    }

    @Override
    public void onVolume(int volume) {
    }

    @Override
    public void onFinalResult(CharSequence results, String resultsJson) {
        // results must be non-null. Final text is reported with status 2 and partial text with
        // status 1, so the receiver can tell them apart; both carry errCode 0 and the pinyin from
        // NetManager.
        String result = results.toString();
        LogUtil.D("VoiceLogic", "the end->" + results.toString());
        if (webCallback != null) {
            resultJson.put("status", 2);
            resultJson.put("result", result);
            resultJson.put("pinyin", NetManager.getInstance().toPinyin(result));
            resultJson.put("errCode", 0);
            LogUtil.d("VoiceLogic", "result: " + resultJson);
            webCallback.notifyResult(new Object[]{resultJson});
        }
    }

    @Override
    public void onPartialResult(CharSequence result) {
        if (webCallback != null) {
            resultJson.put("status", 1);
            resultJson.put("result", result.toString());
            resultJson.put("pinyin", NetManager.getInstance().toPinyin(result.toString()));
            resultJson.put("errCode", 0);
            webCallback.notifyResult(new Object[]{resultJson});
        }
    }

    @Override
    public void onAudioData(byte[] data) {
    }

    @Override
    public void onError(int error, String errorMessage) {
        int errCode = 3;
        LogUtil.w("VoiceLogic", "--asrFinishError--" + status + ", code=" + error + ", msg=" + errorMessage);
        // Status becomes EXIT even when no callback is set, so a later stopVoice returns false.
        status = VoiceStatus.EXIT;
        if (webCallback != null) {
            resultJson.put("status", 3);
            resultJson.put("result", "");
            resultJson.put("pinyin", "");
            String code = String.valueOf(error);
            // The error is mapped by its first decimal digit: a leading 9 gives 1; 3001 to 3003
            // give 2; any other value starting with 3 gives 5; a leading 1 or 2 keeps the default
            // 3; any other digit gives 0. For example, 3002 gives 2 and 3100 gives 5.
            int cate = Integer.parseInt(code.substring(0, 1));
            switch (cate) {
                case 9:
                    // asr errcode
                    errCode = 1;
                    break;
                case 3:
                    // cloud errcode
                    int errorCode = error;
                    if (errorCode >= 3001 && errorCode <= 3003) {
                        errCode = 2;
                    } else {
                        errCode = 5;
                    }
                    break;
                case 1:
                    // asr decline errcode
                    break;
                case 2:
                    // voironkit errcode
                    break;
                default:
                    errCode = 0;
                    break;
            }
            resultJson.put("errCode", errCode);
            webCallback.notifyResult(new Object[]{resultJson});
        }
    }

    @Override
    public void onReady() {
        // Only a session still at START becomes READY; a ready signal after stopVoice or
        // cancelVoice, which set CANCEL, leaves the status alone.
        if (status == VoiceStatus.START) {
            status = VoiceStatus.READY;
        }
    }

    @Override
    public void onExit() {
        LogUtil.w("VoiceLogic", "--asrExit--" + status);
        // 在页面中,源于页面消失的时候强行调用停止听写,本对象还存在得到该消息,不做处理,而页面释放后,本对象此时不存在,
        // 不会得到该消息
        if (status != VoiceStatus.DISMISS) {
            status = VoiceStatus.EXIT;
            // Each pending flag gives one notification in a fresh JSON object, status 6 for stop
            // and 7 for cancel. The flag is then cleared even without a callback, so a later exit
            // does not repeat it. If both flags are set, both notifications go out, stop first.
            if (stopPending) {
                if (webCallback != null) {
                    JSONObject errJson = new JSONObject();
                    errJson.put("status", 6);
                    webCallback.notifyResult(new Object[]{errJson});
                }
                stopPending = false;
            }
            if (cancelPending) {
                if (webCallback != null) {
                    JSONObject errJson = new JSONObject();
                    errJson.put("status", 7);
                    webCallback.notifyResult(new Object[]{errJson});
                }
                cancelPending = false;
            }
        }
    }

    @Override
    public void onFinishSuccess() {
        LogUtil.D("VoiceLogic", "--asrFinishSuccess--" + status);
        if (status == VoiceStatus.CANCEL) {
            // 说明点击完成，期间点击取消，需要取消
            HiPluginImpl.getInstance().voiceInputPlugin(HiApplication.context, "cancelVoice", null, pluginListener);
        }
    }

    @SuppressWarnings("squid:S1151")
    @Override
    public void onNoPlugin() {
        // 说明插件暗装失败,或直接没有下载
        releaseVoiceResources();
        // The recorder is released whether or not a callback is set; with a callback, notifyError
        // goes first, then a status 4 result with errCode 6.
        if (webCallback != null) {
            webCallback.notifyError(new Object[]{"no voice plugin!"});
            resultJson.put("status", 4);
            resultJson.put("result", "");
            resultJson.put("pinyin", "");
            resultJson.put("errCode", 6);
            webCallback.notifyResult(new Object[]{resultJson});
        }
    }

    /**
     * 完成说话，释放资源,话完成了,那就完成了,按钮也就不在了,页面在其他可见页面是,本实例物理上还存在
     *
     * @param context 上下文
     */
    public boolean stopVoice(Context context) {
        // Returns false when no session is active (EXIT) and true otherwise, even when the plugin
        // is not installed and nothing is sent. Status becomes CANCEL, the same value cancelVoice
        // sets.
        if (status != VoiceStatus.EXIT) {
            status = VoiceStatus.CANCEL;
            if (pluginListener.isInstalled()) {
                stopPending = true;
                HiPluginImpl.getInstance().voiceInputPlugin(context, "stopVoice", null, pluginListener);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取消说话，释放资源
     *
     * @param context 上下文
     */
    public void cancelVoice(Context context) {
        // Unlike stopVoice, this sets CANCEL whatever the current status and returns nothing.
        // cancelPending is raised only when the plugin is installed, so onExit reports status 7
        // only for a cancel that was sent.
        status = VoiceStatus.CANCEL;
        if (pluginListener.isInstalled()) {
            cancelPending = true;
            HiPluginImpl.getInstance().voiceInputPlugin(context, "cancelVoice", null, pluginListener);
        }
    }
}
