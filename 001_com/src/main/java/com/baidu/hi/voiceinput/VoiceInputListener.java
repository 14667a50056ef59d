/*
 * Receives the voice input plugin's answers on any thread and replays them on the main thread, so
 * every VoiceInputCallback method runs there. onResult only chooses the thread. dispatch reads the
 * status code, keeps the installed flag that the presenter checks before cancelling, and decodes
 * each event's text into the matching callback call.
 */
package com.baidu.hi.voiceinput;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.utils.LogUtil;
import com.baidu.searchbox.plugin.api.InvokeCallback;

/**
 * Answers of the voice input plugin (HiPluginImpl.voiceInputPlugin), turned into
 * {@link VoiceInputCallback} events on the main thread.
 * <p>
 * Status 0 means the plugin took the call, a negative status that it is not installed or can't be
 * loaded. Positive codes are the session's events; their result text is given below each code.
 */
public class VoiceInputListener implements InvokeCallback {

    private static final String TAG = "VoiceInputListener";

    /** The recognizer listens; no text. */
    public static final int EVENT_READY = 1;
    /** Input volume; the text is the number. */
    public static final int EVENT_VOLUME = 2;
    /** Partial text; the text is the recognized text. */
    public static final int EVENT_PARTIAL_RESULT = 3;
    /** Final text; JSON {"result": text, "request_key": key}. */
    public static final int EVENT_FINAL_RESULT = 4;
    /** Recorded audio; the text is the audio in Base64. */
    public static final int EVENT_AUDIO_DATA = 5;
    /** An error; JSON {"error": code, "message": text}. */
    public static final int EVENT_ERROR = 6;
    /** The session is over; no text. */
    public static final int EVENT_EXIT = 7;
    /** Recognition finished; no text. */
    public static final int EVENT_FINISH_SUCCESS = 8;

    private final VoiceInputCallback callback;
    /**
     * Bound to the main looper when it is created, whichever thread builds the listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** False until the plugin has taken a call, and again after it answered that it is missing. */
    private volatile boolean installed;

    public VoiceInputListener(VoiceInputCallback callback) {
        this.callback = callback;
    }

    public boolean isInstalled() {
        return installed;
    }

    @Override
    public void onResult(final int statusCode, final String result) {
        // On the main thread the event is handled at once. From any other thread it is posted, and
        // posted events run in the order they were posted, so events from one plugin thread keep
        // their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(statusCode, result);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(statusCode, result);
                }
            });
        }
    }

    void dispatch(int statusCode, String result) {
        // Any negative status, for example -1, clears installed and reports onNoPlugin without
        // reading the result text.
        if (statusCode < 0) {
            LogUtil.w(TAG, "voice input plugin unavailable: " + statusCode);
            installed = false;
            callback.onNoPlugin();
            return;
        }
        // Every non-negative status marks the plugin as installed, including 0 and codes not
        // handled below.
        installed = true;
        switch (statusCode) {
            case EVENT_READY:
                callback.onReady();
                break;
            case EVENT_VOLUME:
                // The text must be a decimal integer. Surrounding whitespace is trimmed first, so
                // " 42\n" gives 42.
                callback.onVolume(Integer.parseInt(result.trim()));
                break;
            case EVENT_PARTIAL_RESULT:
                callback.onPartialResult(result == null ? "" : result);
                break;
            case EVENT_FINAL_RESULT: {
                // result must be a JSON object. An absent "result" field becomes empty text, while
                // an absent "request_key" stays null.
                JSONObject json = JSON.parseObject(result);
                String text = json.getString("result");
                callback.onFinalResult(text == null ? "" : text, json.getString("request_key"));
                break;
            }
            case EVENT_AUDIO_DATA:
                // Null audio becomes an empty array, so the callback never receives null data.
                callback.onAudioData(result == null ? new byte[0] : Base64.decode(result, Base64.DEFAULT));
                break;
            case EVENT_ERROR: {
                JSONObject json = JSON.parseObject(result);
                // getIntValue gives 0 when "error" is absent, and the message may be null.
                callback.onError(json.getIntValue("error"), json.getString("message"));
                break;
            }
            case EVENT_EXIT:
                callback.onExit();
                break;
            case EVENT_FINISH_SUCCESS:
                callback.onFinishSuccess();
                break;
            // Unknown positive codes also fall here and are ignored, after the plugin has been
            // marked installed.
            default:
                // 0: the plugin took the call.
                break;
        }
    }
}
