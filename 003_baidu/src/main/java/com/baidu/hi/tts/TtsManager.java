/*
 * Keeps one lazily created TextToSpeech engine behind a process-wide singleton. init must run
 * before speak; without it, speak reports failure at once. The engine's progress events go to
 * whichever callback belongs to the current utterance. Each speak flushes the queue under one
 * fixed utterance id and ends any running playback with finished(false). finished clears the
 * stored callback before notifying it, so each stored callback is finished once.
 */
package com.baidu.hi.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.utils.LogUtil;

/**
 * 语音播报：用系统的 TextToSpeech 读出文字，一次只播一段，新的播报打断旧的
 */
public class TtsManager {

    private static final String TAG = "TtsManager";

    private static final String UTTERANCE_ID = "hi_tts";

    /**
     * Gender "1" speaks in a lower voice than the default "0".
     */
    private static final float MALE_PITCH = 0.8f;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile TtsManager instance;

    private Context context;

    private TextToSpeech textToSpeech;

    /**
     * volatile because the engine's progress callbacks clear it from another thread, and isPlaying
     * reads it without the lock.
     */
    private volatile boolean playing = false;

    /**
     * Applied to the engine at every speak, so a config change takes effect from the next
     * utterance.
     */
    private float pitch = 1.0f;

    private TtsCallback callback;

    private TtsManager() {
    }

    public static TtsManager getInstance() {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the engine once; later calls keep the running one.
     */
    public synchronized void init(Context context) {
        if (textToSpeech != null) {
            return;
        }
        this.context = context.getApplicationContext();
        textToSpeech = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                LogUtil.d(TAG, "tts init: " + status);
            }
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Copied to a local because finished may null the field from another thread
                // between the check and the call.
                TtsCallback cb = callback;
                if (cb != null) {
                    cb.start();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                finished(true);
            }

            @Override
            public void onError(String utteranceId) {
                finished(false);
            }
        });
    }

    /**
     * Takes a JSON object such as {"gender":1}; an unreadable config keeps the current voice.
     */
    public void config(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object != null && object.containsKey("gender")) {
                setGender(object.getString("gender"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "config: " + json, e);
        }
    }

    public void setConfig(TTsConfig config) {
        setGender(config.getGender());
    }

    public void speak(String text) {
        speak(text, null);
    }

    /**
     * When init has not run, this returns without ever calling the callback.
     */
    public void speak(int textRes, TtsCallback callback) {
        if (context == null) {
            return;
        }
        speak(context.getString(textRes), callback);
    }

    private synchronized void speak(String text, TtsCallback callback) {
        if (textToSpeech == null) {
            if (callback != null) {
                callback.finish(false);
            }
            return;
        }
        // The previous callback gets false before its slot is overwritten; QUEUE_FLUSH below drops
        // that utterance from the engine.
        if (playing) {
            finished(false);
        }
        this.callback = callback;
        playing = true;
        textToSpeech.setPitch(pitch);
        // If the engine rejects the text, playing is reset and the new callback gets false at
        // once.
        if (textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), UTTERANCE_ID) != TextToSpeech.SUCCESS) {
            finished(false);
        }
    }

    public synchronized void cancel() {
        if (textToSpeech != null && playing) {
            textToSpeech.stop();
            finished(false);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private void setGender(String gender) {
        // Any value other than "1", null included, restores the default pitch of 1.0.
        pitch = "1".equals(gender) ? MALE_PITCH : 1.0f;
    }

    private void finished(boolean isOk) {
        // Cleared before notifying, so a callback that calls speak again finds nothing playing,
        // and its new callback is not finished as interrupted.
        playing = false;
        TtsCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.finish(isOk);
        }
    }
}
