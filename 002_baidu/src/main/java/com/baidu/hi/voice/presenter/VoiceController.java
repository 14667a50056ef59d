/*
 * Drives the voice media module for one call: state changes initialize it, start media in JOINING,
 * CONNECTED or ACTIVE, and tear everything down on DISCONNECTED. A background HandlerThread runs
 * network probes through run(). Each probe response updates a two-entry history and a fail count,
 * which pick the next delay or stop probing. Device, mode and mute events become audio-mode or
 * module settings. Module callbacks are forwarded to the single VoiceListener given to
 * setListener, which must be set before start() runs, since start() calls it without a null check.
 */
package com.baidu.hi.voice.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.entities.VoiceCall.CallState;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.utils.AudioRecordUtil;
import com.baidu.hi.voice.utils.VoiceConfig;
import com.baidu.hi.voice.utils.VoiceContactResolver;
import com.baidu.hi.voice.utils.VoiceModeManager;
import com.baidu.speech.mediasdk.VoiceModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音处理类
 */
public class VoiceController implements CallEventListeners.StateChangeListener,
        VoiceEventListeners.BluetoothPlugListener,
        VoiceEventListeners.HeadsetPlugListener,
        VoiceEventListeners.NetworkTypeListener, VoiceModeManager.ModeListener,
        VoiceModule.VoiceModuleListener, Runnable {

    /**
     * Receives the media events this controller forwards; start() only ever passes true to
     * onVoiceStarted.
     */
    public interface VoiceListener {

        void onVoiceStarted(boolean succ);

        void onMediaStopped(int code, String msg);

        void onNetworkProbeResponse(int status);

        void onNetworkQualityChanged(int type);

        void onSpeakerChanged(final int cId, final long [] audioIDs);
    }

    private VoiceListener listener;

    /**
     * Holds at most the last two probe outcomes, oldest first, where true means a nonzero status.
     */
    private final List<Boolean> probeResults = new ArrayList<>();
    /**
     * probeCount counts responses since the last reset and lets the listener hear only every
     * second one; failCount counts consecutive zero-status responses.
     */
    private int probeCount, failCount;
    /**
     * Set when run() issues a probe and cleared by its response, so a run posted while a probe is
     * outstanding does nothing.
     */
    private boolean probeRunning;

    private boolean sdkInitialized = false;
    private final VoiceModule voiceModule;
    private final VoiceCall session;
    private HandlerThread probeThread;
    private Handler handler;
    private boolean voiceStarted = false;
    private final Context mContext;
    private int networkType;
    private CallState lastState = null;


    public VoiceController(Context context, VoiceCall call) {
        mContext = context;
        session = call;
        voiceModule = new VoiceModule(mContext);
        voiceModule.setVoiceModuleListener(this);
    }

    /**
     * Initializes the module at most once until it is released, and is skipped once voice has
     * started; the audio type is chosen from the current network, and a failed init ends the call
     * with report code 15.
     */
    private void initSdk() {
        LogUtil.voip("VoiceController", "initVoiceModule");
        if (voiceStarted) {
            return;
        }
        if (sdkInitialized) {
            return;
        }

        final int type = Conference.getAudioTypeForNetwork(mContext);
        LogUtil.voip("VoiceController", "active setSndAudioTypeAudioTerm: " + type);
        final boolean ok = voiceModule.initVoiceModule() && voiceModule.initVoiceModuleParam(VoiceContactResolver.getInstance().getCurrentUser().imid, VoiceConfig.clientMediaTimeout , type);
        if (!ok && session != null) {
            session.getReport().setDcrCode(15);
            session.getReport().setDcrMsg("sdk init error");
            ToastUtil.showToast(R.string.voip_sdk_init_error);
            VoiceManager.getInstance().endCall(1, false, false);
        }

        // marked as initialized even when initialization failed
        sdkInitialized = true;
    }

    /**
     * Reuses the probe thread while it is alive; after stop or disconnect has quit it, a new
     * background thread and Handler are created, then the counters reset and one probe is posted.
     */
    private void startNetworkProbe() {
        if (probeThread == null || !probeThread.isAlive()) {
            probeThread = new HandlerThread("VoiceController", Process.THREAD_PRIORITY_BACKGROUND);
            probeThread.start();
            handler = new Handler(probeThread.getLooper());
        }

        probeCount = 0;
        probeResults.clear();
        failCount = 0;

        handler.post(this);
    }

    /**
     * True only for the history [success, failure], meaning the older probe succeeded and the
     * latest failed.
     */
    private boolean isSecondProbeSuccess() {
        if (probeResults.size() != 2 || probeResults.get(1) || !probeResults.get(0)) {
            return false;
        }
        return true;
    }

    /**
     * The caller has just added a result, so the list is never empty here; with one entry this is
     * the latest result, with two it is the older one.
     */
    private boolean isFirstProbeSuccess() {
        return probeResults.get(0);
    }

    /**
     * True only after two consecutive successful probes.
     */
    private boolean isAllProbeSuccess() {
        if (probeResults.size() != 2 || !probeResults.get(0) || !probeResults.get(1)) {
            return false;
        }
        return true;
    }

    /**
     * Microphone availability is checked only before the first start, and a failed check returns
     * without notifying the listener. The module starts only when the session has a nonzero relay
     * id; it receives whether voice was already started, and a start failure ends the call with
     * code 15.
     */
    private void start() {
        LogUtil.voip("VoiceController", "start");

        if (!voiceStarted && !AudioRecordUtil.checkAudioRecordAvailable(mContext, false)) {
            return;
        }

        CallInteractor2.getInstance().setAudioMode(VoiceModeManager.getInstance().getMode(), VoiceModeManager.getInstance().isEnabled());

        listener.onVoiceStarted(true);

        if (session.getRelayId() != 0) {
            boolean ok = voiceModule.start(voiceStarted, session.getRelayId());
            if (!ok) {
                session.getReport().setDcrCode(15);
                session.getReport().setDcrMsg("sdk start error");
                ToastUtil.showToast(R.string.voip_sdk_init_error);
                VoiceManager.getInstance().endCall(1, false, false);
                return;
            }
            voiceStarted = true;
        }
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Restores the speaker to the module's original state, unmutes, stops media, quits the probe
     * thread after removing pending runs, resets the probe history and releases the module; the
     * DISCONNECTED branch of onStateChange does the same apart from the speaker and mute steps.
     */
    public void stop() {


        voiceModule.setPlayoutSpeaker(voiceModule.getSpeakerOriginalState());
        voiceModule.setMute(false);
        if (voiceStarted) {

            voiceModule.stop();
            voiceStarted = false;
        }

        if (probeThread != null && probeThread.isAlive()) {
            handler.removeCallbacks(this);
            probeThread.quitSafely();
        }

        probeCount = 0;
        probeResults.clear();
        failCount = 0;

        if (sdkInitialized) {

            voiceModule.releaseVoiceModule();
            sdkInitialized = false;
            probeRunning = false;
        }
    }

    /**
     * Mute is applied only while media is active and the module is initialized.
     */
    @Override
    public void onEnabledChanged(boolean isEnable) {
        LogUtil.voip("VoiceController", "onMuteChanged: " + isEnable);
        if (session == null || !CallState.isMediaActive(session.getState()) || !sdkInitialized) {
            return;
        }
        voiceModule.setMute(isEnable);
    }

    /**
     * Audio mode 4 routes playout to the speaker; any other mode turns the speaker off.
     */
    @Override
    public void onModeChanged(int audioMode) {
        LogUtil.voip("VoiceController", "onAudioMode: " + audioMode);
        if (session == null || !CallState.isMediaActive(session.getState())) {
            return;
        }

        voiceModule.setPlayoutSpeaker(audioMode == 4);
        LogUtil.voip("VoiceController", "setSpeakerOutModeAudioTerm: " + (audioMode == 4));
    }

    /**
     * As with headsets, connected maps to audio mode 1 and disconnected to mode 2, keeping the
     * current enabled flag.
     */
    @Override
    public void onBluetoothPlug(boolean connected) {
        LogUtil.voip("VoiceController", "onBluetoothPlug: " + connected);
        if (session == null) {
            return;
        }

        final CallInteractor2 interactor = CallInteractor2.getInstance();
        if (connected) {
            interactor.setAudioMode(1, VoiceModeManager.getInstance().isEnabled());
        } else {
            interactor.setAudioMode(2, VoiceModeManager.getInstance().isEnabled());
        }
    }

    @Override
    public void onHeadsetPlug(boolean connected) {
        LogUtil.voip("VoiceController", "onHeadsetPlug: " + connected);
        if (session == null) {
            return;
        }

        final CallInteractor2 interactor = CallInteractor2.getInstance();
        if (connected) {
            interactor.setAudioMode(1, VoiceModeManager.getInstance().isEnabled());
        } else {
            interactor.setAudioMode(2, VoiceModeManager.getInstance().isEnabled());
        }
    }

    @Override
    public void onMediaStopped(int reason, final String msg) {
        LogUtil.voip("VoiceController", "onMediaStopped" + reason + ":" + msg);
        if (listener != null) {
            listener.onMediaStopped(reason, msg);
        }
    }

    /**
     * Example: statuses 1 then 1 fill the history with [true, true], so probing stops and the
     * counters reset. Probe count 0 is even, so the listener then gets the real status. Five zero
     * statuses in a row raise failCount to 5, and retries slow from 1 s to 3 s.
     */
    @Override
    public void onNetworkProbeResponse(int status) {
        probeRunning = false;

        probeCount++;
        // Drops the oldest entry so the history never exceeds two.
        if (probeResults.size() == 2) {
            probeResults.remove(0);
        }
        probeResults.add(status != 0);

        if (status == 0) {
            failCount++;
        } else {
            failCount = 0;
        }

        final boolean allSuccess = isAllProbeSuccess();

        // Two successes end probing: pending runs are removed and the thread quits until
        // startNetworkProbe is called again.
        if (allSuccess) {
            LogUtil.voip("VoiceController", "onNetworkProbeResponse--all Success");
            handler.removeCallbacks(this);
            probeThread.quitSafely();
            probeCount = 0;
            probeResults.clear();
            failCount = 0;
        } else if (isFirstProbeSuccess()) {
            LogUtil.voip("VoiceController", "onNetworkProbeResponse--isFirstSuccess 3s");
            handler.postDelayed(this, 3000L);
        } else if (isSecondProbeSuccess()) {
            LogUtil.voip("VoiceController", "onNetworkProbeResponse--isSecondSuccess 1s");
            handler.postDelayed(this, 1000L);
        } else if (failCount >= 5) {
            LogUtil.voip("VoiceController", "onNetworkProbeResponse--all failed 3s");
            handler.postDelayed(this, 3000L);
        } else {
            LogUtil.voip("VoiceController", "onNetworkProbeResponse--all failed 1s");
            handler.postDelayed(this, 1000L);
        }
        LogUtil.voip("VoiceController", "OnNetworkProbeResponse:" + status);
        // Reports on every second response only, and reports 0 unless both recent probes
        // succeeded.
        if (listener != null && (probeCount % 2 == 0)) {
            listener.onNetworkProbeResponse(allSuccess ? status : 0);
        }

    }

    @Override
    public void onNetworkQualityChanged(int type) {
        LogUtil.voip("VoiceController", "onNetworkStatus");
        if (listener != null) {
            listener.onNetworkQualityChanged(type);
        }
    }

    /**
     * Ignored when the type is unchanged or the call is not ACTIVE. Type -100 is recorded without
     * starting a probe.
     */
    @Override
    public void onNetworkTypeChanged(int networkType) {
        LogUtil.voip("VoiceController", "onNetworkTypeChanged: " + networkType);
        if (this.networkType == networkType || session.getState() != CallState.ACTIVE) {
            return;
        }

        if (networkType != -100) {
            startNetworkProbe();
        }

        this.networkType = networkType;
    }

    @Override
    public void onSpeakerChanged(int cId, final long[] audioIDs) {
        LogUtil.voip("VoiceController", "onSpeakerChanged");
        if (listener != null) {
            listener.onSpeakerChanged(cId, audioIDs);
        }
    }

    /**
     * Repeated states are ignored, except NETWORK_PROBING, which restarts probing each time it is
     * reported. CONNECTED, CONNECTING and INCOMING set audio mode 2 with enabled false. The
     * repeated initSdk calls return at once when the module is already initialized.
     */
    @Override
    public void onStateChange(VoiceCall call) {
        LogUtil.voip("VoiceController", "onStateChange: " + call.getState());
        final CallState state = call.getState();
        if (state == lastState && state != CallState.NETWORK_PROBING) {
            return;
        }
        lastState = state;

        if (state == CallState.NETWORK_PROBING) {
            initSdk();
            startNetworkProbe();
        } else if (state == CallState.CONNECTED) {
            initSdk();
            CallInteractor2.getInstance().setAudioMode(2, false);
        } else if (state == CallState.CONNECTING || state == CallState.INCOMING) {

            initSdk();
            CallInteractor2.getInstance().setAudioMode(2, false);
        }

        final boolean isVoiceStart = state == CallState.JOINING || state == CallState.CONNECTED || state == CallState.ACTIVE;
        if (isVoiceStart) {
            LogUtil.voip("VoiceController", "isVoiceStart: " + isVoiceStart);
            initSdk();
            start();
        } else if (state == CallState.DISCONNECTED) {

            if (voiceStarted) {
                voiceModule.stop();
                voiceStarted = false;
            }

            if (probeThread != null && probeThread.isAlive()) {
                handler.removeCallbacks(this);
                probeThread.quitSafely();
            }

            probeCount = 0;
            probeResults.clear();
            failCount = 0;

            if (sdkInitialized) {

                voiceModule.releaseVoiceModule();
                sdkInitialized = false;
                probeRunning = false;
            }
        }
    }

    @Override
    public void run() {
        LogUtil.voip("VoiceController", "networkProbe");
        if (probeRunning) {
            return;
        }
        probeRunning = true;

        if (sdkInitialized && !voiceModule.networkProbe() && session != null) {
            session.getReport().setDcrCode(15);
            session.getReport().setDcrMsg("networkProbe init error");
            ToastUtil.showToast(R.string.voip_sdk_init_error);
            VoiceManager.getInstance().endCall(1, false, false);
        }
    }

    /**
     * Dropped silently unless media has been started.
     */
    public void sendDTMF(char c) {
        LogUtil.voip("VoiceController", "sendDTMF");
        if (!voiceStarted) {
            return;
        }
        voiceModule.sendDTMF(c);
    }

    /**
     * Does nothing for a null activity.
     */
    public void setActivty(Activity activity) {
        if (voiceModule == null || activity == null) {
            return;
        }
        voiceModule.setActivty(activity);
    }
}
