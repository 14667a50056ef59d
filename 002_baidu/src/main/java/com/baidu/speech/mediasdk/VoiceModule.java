/*
 * Wraps the static RTInterphone native media API for voice calls and relays its callbacks to one
 * registered VoiceModuleListener. initVoiceModule records the speakerphone state and calls Create.
 * initVoiceModuleParam then pushes JSON configs built with fastjson: audio effects, user id,
 * timeout, a free local UDP port and the remote relay address and ports. start sends the relay id
 * and starts media. stop and releaseVoiceModule tear it down. Speaker routing is handled
 * separately by the static setSpeakerOn, which branches on the device brand and SDK level.
 */
package com.baidu.speech.mediasdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.common.Constant;
import com.baidu.hi.tts.TtsManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.report.VoipSdkReport;
import com.baidu.hi.voice.entities.AudioDev;
import com.baidu.hi.voice.entities.AudioFx;
import com.baidu.hi.voice.entities.DynamicCfg;
import com.baidu.hi.voice.entities.MediaSDKConfig;
import com.baidu.hi.voice.entities.MediaSDKMuteConfig;
import com.baidu.hi.voice.entities.MediaSDKNetworkConfig;
import com.baidu.hi.voice.entities.MediaSDKRelayIdConfig;
import com.baidu.hi.voice.entities.Network;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.entities.VoiceCall.CallType;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.utils.VoiceConfig;
import com.baidu.hi.voice.utils.VoiceDaemonService;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 语音管理模块
 */
public class VoiceModule implements RTInterphone.RTInterPhoneListener {

    private static final String TAG = "VoiceModule";
    /**
     * Environment
     */
    private final Context mContext;

    /**
     * Stays null until setVoiceModuleListener is called; until then each native callback is only
     * logged and then dropped.
     */
    private VoiceModuleListener mVoiceModuleListener = null;

    private final RTInterphone mRTInterphone;
    /**
     * 记录扬声器初始状态
     */
    private static boolean originalSpeakerState = false;

    /**
     * Only used by setPlayoutSpeaker; while it is null, setSpeakerOn returns 0 without touching
     * audio routing.
     */
    private Activity mActivity;

    /**
     * Registering this instance as the RTInterphone listener is what routes native events into the
     * OnNetworkProbeResponse, onLog and on* methods below.
     */
    public VoiceModule(final Context context) {
        mContext = context;
        mRTInterphone = new RTInterphone();
        mRTInterphone.setRTInterPhoneListener(this);
    }

    /**
     * 生成本地（本设备）的语音接收端口端口
     *
     * @return 端口
     */
    private int getLocalVoiceReceiverPort() {
        // Draws random ports until one binds. Math.random() is in [0,1), so the result lies in
        // 10000..14999; for example 0.4321 gives 2160 + 10000 = 12160.
        int localVoicePort = 0;
        do {
            localVoicePort = (int) (Math.random() * 5000) + 10000;
        } while (!isUsableLocalPort(localVoicePort));
        LogUtil.D(TAG, "UsableLocalPort: " + localVoicePort);
        return localVoicePort;
    }

    /**
     * 校验是否是低延迟设备
     *
     * @return true 是，false 否
     */
    private boolean isLowLatencyDevice() {
        LogUtil.D(TAG, "isLowLatencyDevice");
        // A null context counts as not low-latency, which later selects the larger AEC stream
        // delay.
        return mContext != null ? mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY) : false;
    }

    /**
     * 校验指定的端口是否可用
     *
     * @param localPort 指定的端口
     * @return true可用，false不可用
     */
    private boolean isUsableLocalPort(final int localPort) {
        boolean isUsable = true;
        try {
            // Usability is tested by actually binding a UDP socket on the port and closing it at
            // once; any IOException, such as the port being in use, marks it unusable.
            DatagramSocket datagramSocket = new DatagramSocket(localPort);
            datagramSocket.close();
        } catch (IOException e) {
            isUsable = false;
        }
        return isUsable;
    }

    @Override
    public void OnNetworkProbeResponse(int selectedPort) {
        LogUtil.voip(TAG, "network probe OnNetworkProbeResponse:: selectedPort " + selectedPort);
        // The native selected port is passed through unchanged; with no listener registered the
        // probe result is lost.
        if (mVoiceModuleListener != null) {
            mVoiceModuleListener.onNetworkProbeResponse(selectedPort);
        }
    }

    /**
     * 获取音频选择状态
     *
     * @return 扬声器原始状态
     */
    public boolean getSpeakerOriginalState() {
        return originalSpeakerState;
    }

    /**
     * 初始化语音模块
     */
    public boolean initVoiceModule() {
        LogUtil.D(TAG, "initVoiceModule");
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Stored in a static field, so the value is shared by every VoiceModule and is overwritten
        // on each initVoiceModule call.
        originalSpeakerState = audioManager.isSpeakerphoneOn();

        // Set before Create so that native callbacks can reach the Java listener set in the
        // constructor.
        mRTInterphone.SetJniEnvForCallBack();
        if (!RTInterphone.Create()) {
            LogUtil.e(TAG, "RTInterphone.MediaSDK_Create() error");
            return false;
        }
        return true;
    }

    /**
     * @param selfSnId 自身的UserId
     */
    public boolean initVoiceModuleParam(final long selfSnId, final long timeout, final int audioType) {
        LogUtil.D(TAG, "initVoiceModuleParam");
        MediaSDKConfig mediaSDKConfig = new MediaSDKConfig();
        // AudioFx
        AudioFx audioFx = new AudioFx();

        // Low-latency audio devices get a 100 ms AEC stream delay, others 200 ms; noise
        // suppression, high-pass filter and echo cancellation are then all switched on.
        if (isLowLatencyDevice()) {
            audioFx.setAecStreamDelay(100);
        } else {
            audioFx.setAecStreamDelay(200);
        }
        audioFx.setNs(1);
        audioFx.setHpf(1);
        audioFx.setAec(1);

        mediaSDKConfig.setAudioFx(audioFx);
        mediaSDKConfig.setUserId(selfSnId);
        mediaSDKConfig.setAudioType(audioType);
        // Integer division truncates, so 30500 ms becomes 30 s and any timeout under 1000 ms
        // becomes 0.
        mediaSDKConfig.setMediaTimeout((int) (timeout / 1000)); // timeout单位毫秒，媒体超时时长单位秒

        // dynamic_cfg;
        DynamicCfg dynamicCfg = new DynamicCfg();
        dynamicCfg.setUdpPingPkgMaxNum(VoiceConfig.udpPingPkgMaxNum);
        dynamicCfg.setUdpPingPkgTimeoutNum(VoiceConfig.udpPingPkgTimeoutMs);
        mediaSDKConfig.setDynamicCfg(dynamicCfg);

        // The first config call carries audio and user settings; if it fails, no network config is
        // attempted and the method returns false.
        if (!RTInterphone.Config(JSON.toJSONString(mediaSDKConfig))) {
            LogUtil.e(TAG, "RTInterphone.MediaSDK_Config() MediaSDKConfig error");
            return false;
        }

        // 设置networks
        Network network = new Network();
        // Only one local receive port is offered, chosen by the bind-test loop above.
        network.setLocalPorts(Collections
                .singletonList(getLocalVoiceReceiverPort()));

        String remoteIp = null;
        // When no media server address is configured, a fixed default host is used as the first
        // relay to try.
        if (Constant.MEDIA_SERVER_ADDR == null) {
            remoteIp = "voice-relay.example";
        } else {
            remoteIp = Constant.MEDIA_SERVER_ADDR;
        }

        network.setRemoteAddr(remoteIp);

        // 指定了端口时只用该端口，否则使用配置的端口列表
        if(Constant.MEDIA_SERVER_PORT != -1){
            network.setRemotePorts(Collections
                    .singletonList(Constant.MEDIA_SERVER_PORT));
        }else {
            // Each comma-separated entry must parse as an integer; a non-numeric or blank entry
            // throws NumberFormatException out of this method.
            final List<Integer> mediaServerPortList = new ArrayList<>();
            String[] ports = VoiceConfig.udpPingPortList.split(",");
            for (String port : ports) {
                mediaServerPortList.add(Integer.parseInt(port));
            }
            network.setRemotePorts(mediaServerPortList);
        }



        MediaSDKNetworkConfig mediaSDKNetworkConfig = new MediaSDKNetworkConfig(network);
        boolean isConfigSuccess = true;
        // If the primary address is rejected, each address in VoiceConfig.mediaServerIpList is
        // tried in order on the same config object, keeping ports and local port unchanged.
        if (!RTInterphone.Config(JSON.toJSONString(mediaSDKNetworkConfig))) {
            LogUtil.e(TAG, "RTInterphone.MediaSDK_Config() MediaSDKNetworkConfig error. getIpByDNS remoteIp:" + network.getRemoteAddr());
            isConfigSuccess = isConfigSuccess && false;
            final List<String> mediaServerIpList = new ArrayList<>();
            String[] ips = VoiceConfig.mediaServerIpList.split(",");
            for (String ip: ips){
                mediaServerIpList.add(ip);
            }
            for (String ip : mediaServerIpList) {
                mediaSDKNetworkConfig.getNetwork().setRemoteAddr(ip);
                if (RTInterphone.Config(JSON.toJSONString(mediaSDKNetworkConfig))) {
                    // isConfigSuccess is already false here, so false || true sets it back to
                    // true, and the loop stops at the first accepted address.
                    isConfigSuccess = isConfigSuccess || true;
                    break;
                } else {
                    LogUtil.e(TAG, "RTInterphone.MediaSDK_Config() MediaSDKNetworkConfig error. default remoteIp:" + ip);
                    isConfigSuccess = isConfigSuccess && false;
                }
            }
        }
        // Reached as false only when the primary address and every fallback address were rejected.
        if (!isConfigSuccess) {
            return false;
        }

        // Sent last so that each newly configured session starts unmuted, whatever the mute state
        // of a previous call.
        setMute(false);

        return true;
    }

    /**
     * 网络探测
     */
    public boolean networkProbe() {
        LogUtil.D(TAG, "network probe");
        // The selected port comes back later and asynchronously through OnNetworkProbeResponse,
        // not through this return value.
        if (!RTInterphone.NetworkProbe()) {
            LogUtil.e(TAG, "RTInterphone.NetworkProbe() error");
            return false;
        }
        return true;
    }

    @Override
    public void onLog(final char mode, final String text) {
        // 'e' 一般错误，'w' 警告，'i' 信息，'d' 调试；其余级别不处理
        switch (mode) {
            // Error, warning and info lines are reported against the current call, if there is
            // one. The report type is 1 for CallType.DOUBLE calls and 6 for any other call type.
            case 'e': {
                VoiceCall call = CallInteractor2.getInstance().getCurrentCall();
                if (call != null) {
                    int type = 6;
                    if (call.getType() == CallType.DOUBLE) {
                        type = 1;
                    }
                    new VoipSdkReport(type, call.getId(), call.getCid(), call.getRelayId(), "e", text).report();
                }
                LogUtil.voipSdkError("VOIP_SDK", text);
                break;
            }
            case 'w': {
                VoiceCall call = CallInteractor2.getInstance().getCurrentCall();
                if (call != null) {
                    int type = 6;
                    if (call.getType() == CallType.DOUBLE) {
                        type = 1;
                    }
                    new VoipSdkReport(type, call.getId(), call.getCid(), call.getRelayId(), "w", text).report();
                }
                LogUtil.voipSdkWarning("VOIP_SDK", text);
                break;
            }
            case 'i': {
                VoiceCall call = CallInteractor2.getInstance().getCurrentCall();
                if (call != null) {
                    int type = 6;
                    if (call.getType() == CallType.DOUBLE) {
                        type = 1;
                    }
                    new VoipSdkReport(type, call.getId(), call.getCid(), call.getRelayId(), "i", text).report();
                }
                LogUtil.voipSdkInfo("VOIP_SDK", text);
                break;
            }
            // Debug lines are only logged and never reported; modes other than e, w, i and d are
            // ignored.
            case 'd': {
                LogUtil.voipSdk("VOIP_SDK", text);
                break;
            }
        }
    }

    @Override
    public void onMediaStopped(final int stopReason, final String stopDescription) {
        LogUtil.D(TAG, "onMediaStopped" + stopReason + ":" + stopDescription);
        // Stop reason and description are forwarded as received from the native layer.
        if (mVoiceModuleListener != null) {
            mVoiceModuleListener.onMediaStopped(stopReason, stopDescription);
        }
    }

    @Override
    public void onNetworkQualityChanged(final int streamID) {
        LogUtil.D(TAG, "onNetworkStatus");
        if (mVoiceModuleListener != null) {
            mVoiceModuleListener.onNetworkQualityChanged(streamID);
        }
    }

    @Override
    public void onSpeakerChanged(final int size, long[] snIds) {
        LogUtil.D(TAG, "onSpeakerChanged");
        if (mVoiceModuleListener != null) {
            mVoiceModuleListener.onSpeakerChanged(size, snIds);
        }
    }

    /**
     * 释放语音模块资源
     */
    public void releaseVoiceModule() {
        LogUtil.D(TAG, "releaseVoiceModule");
        // Static native release; it does not clear the listener or the static speaker state.
        RTInterphone.Release();
    }

    public void sendDTMF(final char key) {
        LogUtil.voip(TAG, "sendDTMF:" + key);
        // Sent directly to the native layer; its boolean result is not checked.
        RTInterphone.SendDTMF(key);
    }

    public void setActivty(Activity activity) {
        this.mActivity = activity;
    }


    /**
     * 音频选择模式切换
     *
     * @param value true：打开扬声器 false：关闭扬声器
     * @return 始终为 0
     */
    public static int setSpeakerOn(Activity activity, boolean value) {
        // Returns 0 without changing routing when there is no activity or when TTS is playing, so
        // the route active during TTS playback is left as it is.
        if (activity == null || TtsManager.getInstance().isPlaying()) {
            return 0;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        String sysBand = android.os.Build.MODEL;
        LogUtil.D(TAG, "band: " + sysBand);
        int sysVersion = android.os.Build.VERSION.SDK_INT;
        //关于三星的适配问题
        if (((android.os.Build.BRAND.equals("Samsung") || android.os.Build.BRAND.equals("samsung")) && (5 == sysVersion || 6 == sysVersion || 7 == sysVersion))) {
            // For this brand on SDK levels 5 to 7, turning the speaker on enters MODE_IN_CALL
            // first, and turning it off restores MODE_NORMAL only after the speaker is switched.
            if (value) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(value);
            } else {
                audioManager.setSpeakerphoneOn(value);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            return 0;
        } else if (android.os.Build.BRAND.equals("google")) {
            if (value) {
                activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(value);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            return 0;
        } else {
            if (value) {
                // On all other devices, a connected Bluetooth or wired headset (state 1) forces
                // the speakerphone off even when value is true, so audio stays on the headset.
                activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                //有耳机插入的时候关闭扬声器输出
                if (VoiceDaemonService.getBluetoothHeadsetState() == 1
                        || VoiceDaemonService.getWiredHeadsetState() == 1) {
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    audioManager.setSpeakerphoneOn(value);
                }
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            return 0;
        }
    }

    /**
     * @param mute 静音状态
     */
    public void setMute(boolean mute) {
        AudioDev audioDev = new AudioDev();
        // The native config expects an integer flag: 1 when muted, 0 otherwise.
        int mMute = 0;
        if (mute) {
            mMute = 1;
        }
        audioDev.setMute(mMute);
        MediaSDKMuteConfig mediaSDKMuteConfig = new MediaSDKMuteConfig(audioDev);
        // A failed mute config is only logged; callers get no signal, since the method returns
        // void.
        if (!RTInterphone.Config(JSON.toJSONString(mediaSDKMuteConfig))) { // 静音
            LogUtil.e(TAG, "RTInterphone.MediaSDK_Config() MediaSDKMuteConfig error");
            return;
        }
    }

    /**
     * 切换音频路由
     *
     * @param value true表示打开扬声器，false表示关闭
     * @return 始终为 0
     */
    public int setPlayoutSpeaker(final boolean value) {
        // Uses the activity set through setActivty; the return value is always 0 and carries no
        // success information.
        return setSpeakerOn(mActivity, value);
    }

    /**
     * Receives the native events forwarded by VoiceModule; every method is called from the
     * matching RTInterphone callback.
     */
    public interface VoiceModuleListener {
        /**
         * @param stopReason      停止原因
         * @param stopDescription 停止描述
         */
        void onMediaStopped(int stopReason, String stopDescription);

        /**
         * @param streamID 网络链接描述
         */
        void onNetworkQualityChanged(int streamID);

        /**
         * 活跃的SNID
         *
         * @param size   snId数组大小
         * @param snIds snId数组
         */
        void onSpeakerChanged(int size, long[] snIds);


        /**
         * @param selectedPort 外网通port
         */
        void onNetworkProbeResponse(int selectedPort);


    }

    public void setVoiceModuleListener(VoiceModuleListener voiceModuleListener) {
        LogUtil.D(TAG, "registerVoiceModuleListener");
        mVoiceModuleListener = voiceModuleListener;
    }

    /**
     * The relay id config is sent first on every call; it alone returning false makes start fail.
     */
    public boolean start(boolean isReStart, int relayId) {
        LogUtil.D(TAG, "start");
        // relayId
        MediaSDKRelayIdConfig mediaSDKRelayIdConfig = new MediaSDKRelayIdConfig();
        mediaSDKRelayIdConfig.setRelayId(relayId);
        if (!RTInterphone.Config(JSON.toJSONString(mediaSDKRelayIdConfig))) {
            LogUtil.e(TAG, "RTInterphone.MediaSDK_Config() MediaSDKRelayIdConfig error");
            return false;
        }

        // On restart only the relay id is reconfigured and Start is skipped, so the running
        // session keeps going with the new relay id.
        if (!isReStart && !RTInterphone.Start()) {
            LogUtil.e(TAG, "RTInterphone.MediaSDK_Start() error");
            return false;
        }
        return true;
    }

    /**
     * 停止语音引擎
     */
    public void stop() {
        LogUtil.D(TAG, "stop");
        // Stop
        if (!RTInterphone.Stop()) {
            LogUtil.e(TAG, "RTInterphone.Stop() error");
        }
    }
}
