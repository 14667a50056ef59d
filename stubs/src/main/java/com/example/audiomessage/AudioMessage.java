// Stand-in for the audio engine com.example.audiomessage.AudioMessage (a native capture and
// processing library that is not shipped with the source). It holds the recording format the
// program switches between, and reports that no audio device could be created, so recording
// never starts here.
package com.example.audiomessage;

public class AudioMessage {

    /** Extension of the recorded voice files: ".amr", or ".hd" for the high-definition codec. */
    public static String FORMAT = ".amr";

    /** Receives the captured audio while the input is open. */
    public interface AudioRecordHandler {
        void onRecordData(byte[] data, int length);
    }

    private static final AudioMessage INSTANCE = new AudioMessage();

    private static AudioRecordHandler recordHandler;

    public static AudioMessage getInstance() {
        return INSTANCE;
    }

    /** Binds the calling thread for the engine's callbacks; nothing to bind without the engine. */
    public void SetJniEnvForCallBack() {
    }

    /** @return whether the engine's audio terminal was created: never, without the engine */
    public static boolean CreateAudioTerm() {
        return false;
    }

    public static void EnableAPMAudioTerm(boolean enable) {
    }

    public static void EnableNSinAPMAudioTerm(boolean enable) {
    }

    public static void EnableHPFinAPMAudioTerm(boolean enable) {
    }

    public static void SetSndAudioTypeAudioTerm(int type) {
    }

    /** @return whether the capture device opened: never, without the engine */
    public static boolean OpenDeviceAudioTerm(int sampleRate, int channels) {
        return false;
    }

    public static void setAudioRecordHandler(AudioRecordHandler handler) {
        recordHandler = handler;
    }

    /** Starts capture; without the engine no data ever reaches the handler. */
    public static void OpenAudioInAudioTerm() {
    }
}
