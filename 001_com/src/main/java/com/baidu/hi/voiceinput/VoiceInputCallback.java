/*
 * Receiver of one voice input session's events. Each method matches one positive event code of
 * VoiceInputListener, and onNoPlugin matches a negative status. onNoPlugin is the only method with
 * a default body, so an implementation that ignores a missing plugin need not write it.
 */
package com.baidu.hi.voiceinput;

/**
 * Events of one voice input session, as the voice input plugin reports them through
 * {@link VoiceInputListener}.
 */
public interface VoiceInputCallback {

    /** Input volume, 0 to 100. */
    void onVolume(int volume);

    /**
     * Final text of one utterance.
     *
     * @param requestKey the plugin's key of the request that gave this result
     */
    void onFinalResult(CharSequence results, String requestKey);

    /** Text recognized so far while the user still speaks. */
    void onPartialResult(CharSequence result);

    /** Raw recorded audio. */
    void onAudioData(byte[] data);

    void onError(int error, String errorMessage);

    /** The recognizer listens. */
    void onReady();

    /** The session is over. */
    void onExit();

    /** Recognition finished after the user stopped speaking. */
    void onFinishSuccess();

    /** The voice input plugin is not installed or can't be loaded; by default nothing happens. */
    default void onNoPlugin() {
    }
}
