/*
 * Checks whether the app may record audio and whether it actually can. checkRecordPermission only
 * consults the microphone permission and requests it when missing. checkAudioRecordAvailable also
 * opens and starts a throwaway AudioRecord to prove the microphone works. Both return at once, and
 * a request never changes their result, so a caller has to check again after the user answers.
 * Every AudioRecord created is released before returning.
 */
package com.baidu.hi.voice.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.permission.PermissionHelper;

/**
 * Record permission and audio record availability checks
 */
public class AudioRecordUtil {

    /**
     * check record permission, requesting it when missing
     * @param activity activity
     * @return whether the permission is already granted
     */
    public static boolean checkRecordPermission(@NonNull Activity activity) {
        // A granted permission returns true without touching the microphone; unlike
        // checkAudioRecordAvailable, this never tests recording.
        if (PermissionHelper.hasRecordAudioPermission(activity)) {
            return true;
        }

        // The request is fired without a callback, so this returns false immediately and does not
        // wait for the user's answer.
        PermissionHelper.PermissionRequest.with(activity)
                .addMicrophone()
                .setCallback(null)
                .setRunOnMainThread(true)
                .check();

        return false;
    }

    /**
     * Starts a short test recording to verify that the microphone can be used.
     * @param context context, the top activity is used when null
     * @param requestIfDenied request the permission when it is missing
     * @return whether recording works
     */
    public static boolean checkAudioRecordAvailable(Context context, boolean requestIfDenied) {
        // A null context falls back to the top activity for both the permission check and any
        // request.
        if (context == null) {
            context = BaseBridgeActivity.getTopActivity();
        }

        // Some devices report the permission as granted while the microphone still fails, so a
        // real AudioRecord is opened and started to confirm it.
        if (PermissionHelper.hasRecordAudioPermission(context)) {

            LogUtil.i("AudioRecord", "checkPermission ok");

            // 11025 Hz, mono, 16-bit PCM at the minimum buffer size keeps the probe as cheap as
            // possible. No samples are ever read.
            int bufferSize = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord audioRecord =
                    new AudioRecord(MediaRecorder.AudioSource.MIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            int state = audioRecord.getState();
            LogUtil.i("AudioRecord", "state: " + state);
            // The default branch carries on to the recording test, so only STATE_UNINITIALIZED
            // fails here.
            switch (state) {
                case AudioRecord.STATE_UNINITIALIZED:
                    Log.e("AudioRecord", "audio record initialize failed");
                    // Every exit releases the AudioRecord so that the microphone is not left held.
                    audioRecord.release();
                    return false;
                case AudioRecord.STATE_INITIALIZED:
                    Log.i("AudioRecord", "getState ok");
                    break;
                default:
                    break;
            }

            audioRecord.startRecording();
            int recordState = audioRecord.getRecordingState();
            LogUtil.i("AudioRecord", "recordState: " + recordState);
            // Only RECORDSTATE_STOPPED counts as failure. Any other value, including ones not
            // listed, falls through to success.
            switch (recordState) {
                // Stopped right after startRecording means the device refused to record, for
                // example because another app holds the microphone.
                case AudioRecord.RECORDSTATE_STOPPED:
                    Log.e("AudioRecord", "audio record not started");
                    audioRecord.release();
                    return false;
                case AudioRecord.RECORDSTATE_RECORDING:
                    Log.i("AudioRecord", "getRecordingState ok");
                    break;
                default:
                    break;
            }

            // No samples are read before release, so true means only that recording started.
            audioRecord.release();
            return true;
        } else {
            LogUtil.e("AudioRecord", "no record audio permission");
            // Without permission the result is false whether or not a request is made.
            if (requestIfDenied) {

                Activity activity;

                // Permission requests need an Activity, so a non-Activity context is replaced with
                // the top activity.
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else {
                    // Any context that is not an Activity, such as an application context, is
                    // replaced here.
                    activity = BaseBridgeActivity.getTopActivity();
                }

                PermissionHelper.PermissionRequest.with(activity)
                        .addMicrophone()
                        .setCallback(null)
                        .setRunOnMainThread(true)
                        .check();
            }

            return false;
        }
    }

}
