/*
 * Holds one conference's state as public fields and picks an audio setting from the device's
 * current network. Both static pickers ask ConnectivityManager for the active network. They return
 * -1 when there is none, when it is unavailable, or when its type is not ethernet, mobile or
 * Wi-Fi. getPayloadTypeForNetwork passes audio type 19 through payloadTypeOf, while
 * getAudioTypeForNetwork returns the index 19 itself. Identity rests on cid alone, because equals
 * and hashCode both read only that field.
 */
package com.baidu.hi.voice.entities;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.utils.VoiceModeManager;

import java.util.ArrayList;
import java.util.List;

public class Conference {

    /**
     * Key for equals and hashCode, so two objects with the same cid count as one conference in
     * sets and maps.
     */
    public long cid;

    public String subject;

    public VoiceCall.CallType audioMode;

    /**
     * Starts as an empty list, so callers can add members without a null check unless the field is
     * reassigned.
     */
    public List<Participant> members = new ArrayList<Participant>();

    public Participant owner;

    public String summary;

    /**
     * New conferences start IDLE.
     */
    public VoiceCall.CallState status = VoiceCall.CallState.IDLE;

    public boolean recording;

    public long id;

    public static int getPayloadTypeForNetwork(Context context) {
        LogUtil.voip("Conference", "getAppropriatePayloadType");
        // Stays -1 when there is no active network, when it is unavailable, or when its type
        // matches no case.
        int payloadType = -1;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The speakerphone state is checked in the Wi-Fi case, but both of that check's branches
        // map to the same value.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            // Every handled type calls payloadTypeOf(19), which returns 92, so the result is 92
            // for ethernet, mobile and Wi-Fi alike.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_MOBILE: {
                    payloadType = payloadTypeOf(19);
                    LogUtil.voip("Conference", "NOT WIFI PayloadType G729");
                    LogUtil.voip("Conference", "not WIFI PayloadType OPUS_12KHZ");
                    break;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    if (audioManager.isSpeakerphoneOn()) {
                        payloadType = payloadTypeOf(19);
                        LogUtil.voip("Conference", "WIFI SpeakerphoneOn PayloadType OPUS_16KHZ");
                    } else {
                        payloadType = payloadTypeOf(19);
                        LogUtil.voip("Conference", "WIFI SpeakerphoneOff PayloadType OPUS_16KHZ");
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return payloadType;
    }

    /**
     * Returns the raw audio type index rather than a mapped payload type: 19 for ethernet, mobile
     * or Wi-Fi, otherwise -1.
     */
    public static int getAudioTypeForNetwork(Context context) {
        LogUtil.voip("Conference", "getAppropriateAudioType");
        int payloadType = -1;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_MOBILE: {
                    payloadType = 19;
                    LogUtil.voip("Conference", "WIFI SpeakerphoneOn AudioType OPUS_12KHZ");
                    break;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    // The voice mode is read here, but mode 4 and every other mode both yield 19.
                    int mode = VoiceModeManager.getInstance().getMode();
                    if (mode == 4) {
                        payloadType = 19;
                        LogUtil.voip("Conference", "WIFI SpeakerphoneOff AudioType OPUS_16KHZ");
                    } else {
                        payloadType = 19;
                        LogUtil.voip("Conference", "WIFI SpeakerphoneOff AudioType OPUS_16KHZ");
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return payloadType;
    }

    // Maps an audio type index to its payload type; unknown indexes give -1.
    private static int payloadTypeOf(int audioType) {
        // Example: 19 gives 92 and 14 gives 19. Every index from 0 to 20 has a case, and anything
        // outside that range falls through to -1.
        switch (audioType) {
            case 17:
                return 90;
            case 0:
                return 0;
            case 8:
                return 72;
            case 7:
                return 71;
            case 6:
                return 70;
            case 10:
                return 63;
            case 11:
                return 64;
            case 5:
                return 75;
            case 16:
                return 62;
            case 4:
                return 74;
            case 3:
                return 73;
            case 1:
                return 4;
            case 13:
                return 5;
            case 2:
                return 18;
            case 15:
                return 60;
            case 18:
                return 91;
            case 19:
                return 92;
            case 20:
                return 93;
            case 12:
                return 110;
            case 9:
                return 61;
            case 14:
                return 19;
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || cid == ((Conference) o).cid;

    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of cid, so any two objects that equals matches by cid hash
        // alike.
        return String.valueOf(cid).hashCode();
    }
}
