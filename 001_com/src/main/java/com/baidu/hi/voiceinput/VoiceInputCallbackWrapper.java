/*
 * Adapts plugin events to the Callback class, whose methods all default to doing nothing, so a
 * subclass overrides only what it needs. Most events pass straight through. onReady is dropped,
 * onPartialResult always passes null as extra, and onFinalResult drops the request key. Two plugin
 * events fan out into two Callback calls each, in a fixed order.
 */
package com.baidu.hi.voiceinput;

/**
 * Turns the voice input plugin's events ({@link VoiceInputCallback}) into the events of a
 * recording that is recognized while it is recorded ({@link Callback}): the text so far and the
 * final text, the audio and its volume, the end of speech and of the recording, errors, and the
 * end of the session.
 */
public class VoiceInputCallbackWrapper implements VoiceInputCallback {

    /** Error code handed on when the voice input plugin is missing. */
    public static final int ERROR_NO_PLUGIN = 4001;

    /**
     * Must not be null, since every forwarding method calls it without a check.
     */
    private final Callback callback;

    public VoiceInputCallbackWrapper(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onVolume(int volume) {
        callback.onVolume(volume);
    }

    @Override
    public void onFinalResult(CharSequence results, String requestKey) {
        // The request key is not passed on, so a Callback cannot tell which request gave the text.
        callback.onResult(results);
    }

    @Override
    public void onPartialResult(CharSequence result) {
        callback.onPartialResult(result, null);
    }

    @Override
    public void onAudioData(byte[] data) {
        callback.onAudioData(data);
    }

    @Override
    public void onError(int error, String errorMessage) {
        callback.onError(error, errorMessage);
    }

    @Override
    public void onReady() {
    }

    /** The session is over: the recording is finished. */
    @Override
    public void onExit() {
        callback.onFinish();
    }

    /** Recognition finished after the user stopped speaking: speech and recording have ended. */
    @Override
    public void onFinishSuccess() {
        // Speech end is always reported before record end.
        callback.onSpeechEnd();
        callback.onRecordEnd();
    }

    /** With no plugin nothing is recorded: an error, then the end of the session. */
    @Override
    public void onNoPlugin() {
        // The error is delivered first, then onFinish, so a missing plugin still ends the session
        // the same way a normal session does.
        callback.onError(ERROR_NO_PLUGIN, "no voice plugin");
        callback.onFinish();
    }

    /**
     * Events of a recording recognized while it is recorded; each does nothing unless overridden.
     */
    public static class Callback {

        /**
         * @param text  the text recognized so far
         * @param extra what the recognizer tells with it, null for nothing
         */
        public void onPartialResult(CharSequence text, String extra) {
        }

        /** The final text of an utterance. */
        public void onResult(CharSequence text) {
        }

        /** Recorded audio, 16-bit PCM. */
        public void onAudioData(byte[] data) {
        }

        /** Input volume, 0 to 100. */
        public void onVolume(int volume) {
        }

        /** The user has stopped speaking. */
        public void onSpeechEnd() {
        }

        /** The recorder has stopped. */
        public void onRecordEnd() {
        }

        /**
         * @param step the error code; its first digit tells the kind (1, 2 network, 3 recorder,
         *             9 permission)
         */
        public void onError(int step, String msg) {
        }

        /** The session is over; no more events follow. */
        public void onFinish() {
        }
    }
}
