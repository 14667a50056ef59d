/*
 * Holds one application-wide entry point to the voice input plugin. Each call builds a command
 * name and, for start, JSON parameters, then hands them with the current listener to
 * HiPluginImpl.voiceInputPlugin. The listener set by setVoiceListener is shared state that every
 * later start, stop and cancel reads, and release clears it. All of these methods are synchronized
 * on the one instance, so a listener change cannot interleave with a call that reads it.
 */
package com.baidu.hi.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voiceinput.VoiceInputCallback;
import com.baidu.hi.voiceinput.VoiceInputListener;

/**
 * Starts, stops and cancels a session of the voice input plugin for a recording (the voice message
 * recorder); the plugin's events go to the listener set last.
 */
public class VoiceInputPresenter {

    private static final String TAG = "VoiceInputPresenter";

    /**
     * Lazily created with double-checked locking; volatile makes the fully built instance visible
     * to threads that skip the lock.
     */
    private static volatile VoiceInputPresenter instance;

    private final Context context;

    private VoiceInputListener pluginListener;

    private VoiceInputPresenter(Context context) {
        this.context = context;
    }

    public static VoiceInputPresenter getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceInputPresenter.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton never holds the
                    // Activity that asked for it first. Contexts passed by later callers are
                    // ignored.
                    instance = new VoiceInputPresenter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** Where the events of the next session go. */
    public synchronized void setVoiceListener(VoiceInputCallback listener) {
        // Each call wraps the callback in a new VoiceInputListener, whose installed flag starts
        // false until the plugin answers.
        pluginListener = new VoiceInputListener(listener);
    }

    /**
     * Starts a session.
     *
     * @param longVoice   whether the recognizer keeps listening over pauses
     * @param language    the recognizer's language, empty for its default
     * @param pid         the recognizer's product id, empty for the plugin's own
     * @param url         the recognizer's server, empty for the plugin's own
     * @param extraParams more start parameters as a JSON object, empty for none
     */
    public synchronized void startVoice(boolean longVoice, String language, String pid, String url,
                                        String extraParams) {
        // The extra parameters form the base object, so the arguments below overwrite any
        // long_voice, language, pid or url keys it already had. Malformed extraParams makes the
        // parse throw, and then nothing is sent.
        JSONObject param = TextUtils.isEmpty(extraParams) ? new JSONObject() : JSON.parseObject(extraParams);
        param.put("long_voice", longVoice);
        if (!TextUtils.isEmpty(language)) {
            param.put("language", language);
        }
        if (!TextUtils.isEmpty(pid)) {
            param.put("pid", pid);
        }
        if (!TextUtils.isEmpty(url)) {
            param.put("url", url);
        }
        LogUtil.d(TAG, "startVoice " + param);
        // Before setVoiceListener has been called, or after release, pluginListener is null and
        // goes to the plugin as it is.
        HiPluginImpl.getInstance().voiceInputPlugin(context, "startVoice", param.toString(), pluginListener);
    }

    /** The user stopped speaking: the text recognized so far is finished. */
    public synchronized void stopVoice() {
        HiPluginImpl.getInstance().voiceInputPlugin(context, "stopVoice", null, pluginListener);
    }

    /** The session is dropped with no result. */
    public synchronized void cancelVoice() {
        HiPluginImpl.getInstance().voiceInputPlugin(context, "cancelVoice", null, pluginListener);
    }

    /** The screen that used voice input is gone: a session still open is cancelled, and no more events go to its listener. */
    public synchronized void release() {
        // No cancel is sent when the listener never had a non-negative answer from the plugin, or
        // when its last answer said the plugin is missing.
        if (pluginListener != null && pluginListener.isInstalled()) {
            cancelVoice();
        }
        pluginListener = null;
    }
}
