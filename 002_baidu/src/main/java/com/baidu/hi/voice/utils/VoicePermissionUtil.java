/*
 * Answers whether recording audio is allowed by asking PermissionHelper. Unless told to stay
 * quiet, it shows a toast when recording is not allowed.
 */
package com.baidu.hi.voice.utils;

import android.content.Context;

import com.baidu.hi.R;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.permission.PermissionHelper;

/**
 * Whether the program may record the microphone, before a voice message, a call or speech
 * recognition starts.
 */
public final class VoicePermissionUtil {

    private VoicePermissionUtil() {
    }

    /**
     * @return whether recording is allowed; when not, the user is told so
     */
    public static boolean checkPermission(Context context) {
        // The one-argument form always tells the user when recording is denied.
        return checkPermission(context, false);
    }

    /**
     * @param quiet true to tell the user nothing when recording is not allowed
     * @return whether recording is allowed
     */
    public static boolean checkPermission(Context context, boolean quiet) {
        // A null context counts as denied, and with quiet false the denial toast still shows.
        boolean granted = context != null && PermissionHelper.hasRecordAudioPermission(context);
        if (!granted && !quiet) {
            MiscUtils.showToast(R.string.audio_record_permission_deny);
        }
        return granted;
    }
}
