/*
 * Stand-in for the media SDK's RTInterphone (com.baidu.speech.mediasdk), the Java face of the call
 * engine that carries a call's audio. No call engine runs here: every command is accepted and does
 * nothing, and a network probe reports that no port was selected, so a call can be set up and
 * ended but carries no media.
 */
package com.baidu.speech.mediasdk;

public class RTInterphone {

    /**
     * Events the engine reports to its host.
     */
    public interface RTInterPhoneListener {

        void OnNetworkProbeResponse(int selectedPort);

        void onLog(char mode, String text);

        void onMediaStopped(int stopReason, String stopDescription);

        void onNetworkQualityChanged(int streamID);

        void onSpeakerChanged(int size, long[] snIds);
    }

    private static volatile RTInterPhoneListener listener;

    public void setRTInterPhoneListener(RTInterPhoneListener l) {
        listener = l;
    }

    public void SetJniEnvForCallBack() {
    }

    /**
     * Decodes a voice message file in the engine's codec into a WAV file. The stand-in has no
     * decoder: it writes nothing and reports failure, so such a message does not play.
     */
    public static boolean DecodeStream(String inPath, String wavPath) {
        return false;
    }

    public static boolean Create() {
        return true;
    }

    public static boolean Config(String json) {
        return true;
    }

    /**
     * Answers at once that no port was selected.
     */
    public static boolean NetworkProbe() {
        RTInterPhoneListener l = listener;
        if (l != null) {
            l.OnNetworkProbeResponse(0);
        }
        return true;
    }

    public static boolean Start() {
        return true;
    }

    public static boolean Stop() {
        return true;
    }

    public static void Release() {
    }

    public static void SendDTMF(char key) {
    }

    /**
     * The call's end reason for a media stop: hangup reason 12 once the call is past the calling
     * stage, cancel reason 8 before.
     */
    public static int getMediaStopError(boolean afterCalling, int stopReason) {
        return afterCalling ? 12 : 8;
    }
}
