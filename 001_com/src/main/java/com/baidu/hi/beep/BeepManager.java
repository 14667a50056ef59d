/*
 * Plays the short scan beep through a ToneGenerator on the notification stream, and can also
 * vibrate. The single shared instance holds no state. Each call creates its own generator and
 * posts its release to the main looper.
 */
package com.baidu.hi.beep;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.LogUtil;

/**
 * The short beep a screen plays when it has read a QR code, with a vibration if asked.
 */
public class BeepManager {
    private static final String TAG = "BeepManager";
    private static final int BEEP_MS = 150;

    private static final BeepManager INSTANCE = new BeepManager();

    private BeepManager() {
    }

    public static BeepManager getInstance() {
        return INSTANCE;
    }

    public void playBeep() {
        playBeep(false);
    }

    public void playBeep(boolean vibrate) {
        try {
            // Volume 80 on the ToneGenerator scale of 0 to 100.
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
            // startTone returns at once, so the generator is released later, at twice the beep
            // length (300 ms), after the tone has finished. Releasing it right away would cut the
            // tone off.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, BEEP_MS * 2);
        } catch (RuntimeException e) {
            // No tone generator is available, for example while another app holds the audio.
            LogUtil.e(TAG, "playBeep", e);
        }
        // Vibration still runs when the tone failed, because the catch above only logs.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) HiApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrates for 200 ms.
                vibrator.vibrate(200L);
            }
        }
    }
}
