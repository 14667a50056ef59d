/*
 * Single process-wide engine that loads the native voice library and starts or stops the voice
 * stack through a pair of calls. startWork registers the event handler and initializes the
 * interactor, the contact resolver, an optional mock server and text-to-speech, and stopWork
 * undoes them. A started flag makes a repeat call of either method return at once.
 */
package com.baidu.hi.voice.interactor;

import android.content.Context;

import com.baidu.hi.tts.TtsManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MockServer;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.VoiceConfig;
import com.baidu.hi.voice.utils.VoiceContactResolver;

public class VoiceEngine {

    static {
        // Runs when the class is first initialized, so the library is loaded before any instance
        // exists. A missing library raises UnsatisfiedLinkError.
        System.loadLibrary("rtinterphone-jni");
    }

    private static volatile VoiceEngine instance = null;

    private boolean started = false;

    private Context mContext;

    private VoiceEngine() {

    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the lock lets only one thread construct it.
     */
    public static VoiceEngine getInstance() {
        if (instance == null) {
            synchronized (VoiceEngine.class) {
                if (instance == null) {
                    instance = new VoiceEngine();
                }
            }
        }
        return instance;
    }

    private void initTts() {
        TtsManager.getInstance().init(mContext);
    }

    public void startWork(final Context context) {
        LogUtil.voip("VoiceEngine", "startWork");
        if (started) {
            return;
        }
        CallInteractor2.getInstance().registerEventHandler(context);
        mContext = context;
        // VoiceManager is set up only when VoIP is disabled, and stopWork releases it under that
        // same condition.
        if (!VoiceConfig.isVoipEnabled()) {
            VoiceManager.getInstance().init(mContext);
        }
        CallInteractor2.getInstance().init(mContext);
        VoiceContactResolver.getInstance().init(mContext);
        started = true;
        if (VoiceConfig.isVoipOverride()) {
            MockServer.getInstance().startWork(mContext);
        }
        initTts();
    }

    public void stopWork(final boolean should) {
        LogUtil.voip("VoiceEngine", "stopWork");
        if (!started) {
            return;
        }
        CallInteractor2.getInstance().unregisterEventHandler();
        if (!VoiceConfig.isVoipEnabled()) {
            VoiceManager.getInstance().release();
        }
        // When true, VoiceManager is also torn down, whatever the VoIP setting.
        if (should) {
            VoiceManager.getInstance().tearDown();
        }
        CallInteractor2.getInstance().release();
        started = false;
        if (VoiceConfig.isVoipOverride()) {
            MockServer.getInstance().stopWork();
        }
    }
}
