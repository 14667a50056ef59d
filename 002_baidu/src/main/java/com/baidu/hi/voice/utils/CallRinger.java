/*
 * Plays ringtones, call tones, spoken prompts and vibration in response to call lifecycle, state
 * change and incoming call events. A single MediaPlayer in player is shared by every tone:
 * startRinging does nothing while a player exists, so a new sound plays only after stopRinging or
 * after a non-looping tone finishes and releases itself. ringerMode records the system ringer mode
 * seen when ringing started, and stopRingingForMode uses it to decide what to stop. onIncomingCall
 * requests audio focus; onStateChange abandons it once a call reaches DISCONNECTED, and restores
 * the music volume it muted on ACTIVE. Speaker routing for each tone comes from whether
 * VoiceModeManager reports mode 4.
 */
package com.baidu.hi.voice.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.annotation.StringRes;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.tts.TTsConfig;
import com.baidu.hi.tts.TtsCallback;
import com.baidu.hi.tts.TtsManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.CallEventListeners.CallLifecycleListener;
import com.baidu.hi.voice.presenter.CallEventListeners.IncomingCallListener;
import com.baidu.hi.voice.presenter.CallEventListeners.StateChangeListener;
import com.baidu.hi.voice.presenter.VoiceEventListeners.CallbackListener;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.speech.mediasdk.VoiceModule;

/**
 * 负责来电以及拨打提示音/震动管理
 */

public class CallRinger implements CallLifecycleListener, StateChangeListener, IncomingCallListener, CallbackListener {

    /**
     * Vibrator patterns alternate off and on durations in milliseconds, starting with a delay;
     * ringPattern repeats from index 0 until cancelled, while notifyVibratePattern plays once.
     */
    private static final long[] ringPattern = {1200, 600};//来电响铃节奏
    private static final long[] callVibratePattern = {200, 150};
    private static final long[] notifyVibratePattern = {1, 300};//开始说话震动节奏

    private final Context mContext;
    private final Vibrator vibrator;
    /**
     * Only logs focus changes, but the same instance must be passed when abandoning focus, so it
     * is kept as a field.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.voip("CallRinger", "focusChange: " + focusChange);
        }
    };

    /**
     * ringerStopped and vibrating are one-shot latches set by handleStateIdle; nothing in this
     * class clears them, so the end tone and notify vibration fire there at most once per
     * instance.
     */
    private boolean ringerStopped;
    private boolean vibrating;
    /**
     * Updated by onIncomingCall and onStateChange so onStateChange can detect the transition into
     * ACTIVE.
     */
    private VoiceCall.CallState lastState = VoiceCall.CallState.IDLE;
    /**
     * -1 means no ringer mode is recorded, which makes stopRingingForMode do nothing.
     */
    private int ringerMode = -1;
    MediaPlayer player;
    /**
     * -1 means no music volume is saved; otherwise it holds the volume to restore on DISCONNECTED.
     */
    private int savedVolume = -1;

    /**
     * Non-looping tones release their player on completion so the next startRinging can create a
     * new one; looping tones keep the player until stopRinging.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (!mp.isLooping()) {
                player.release();
                player = null;
            }
        }
    };

    public CallRinger(Context mContext) {
        this.mContext = mContext;
        vibrator = (Vibrator) this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void startRinging(Uri ringtoneUri, boolean isLooper, boolean isSpeakerOn) {
        // Synchronized with stopRinging so that a start and a stop on different threads cannot
        // interleave on the shared player field.
        synchronized (this) {
            LogUtil.voip("CallRinger", "startRinging->uri: " + ringtoneUri);
            LogUtil.voip("CallRinger", "startRinging->isLooper: " + isLooper + " isSpeakerOn: " + isSpeakerOn);
            try {
                if (player == null) {
                    player = new MediaPlayer();
                    // With the speaker flag set the tone uses the ring stream, otherwise the voice
                    // call stream.
                    player.setAudioStreamType(isSpeakerOn ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL);
                    player.setDataSource(HiApplication.context, ringtoneUri);
                    player.prepare();
                    player.setLooping(isLooper);
                    player.setOnCompletionListener(completionListener);
                    player.start();
                } else {
                    LogUtil.voip("CallRinger", "already ringing");
                }
            } catch (Exception e) {
                LogUtil.E("CallRinger", "startRinging exception: " + e.toString());
            }
        }
    }

    private void ringForState(VoiceCall.CallDirection direction, boolean isSpeakerOn) {
        // A ringtone already in progress is left alone rather than restarted.
        if (isPlayingRingtone()) {
            return;
        }

        // Do-not-disturb suppresses ringing only when the setting is on and the current time is
        // inside its window.
        if (SettingLogic.getInstance().isDontDisturb()) {
            if (SettingLogic.getInstance().isInDontDisturbTime()){
                LogUtil.voip("CallRinger", "免打扰模式时间内, 不响铃。");
                return;
            }
        }
        AudioManager audioManager = (AudioManager) HiApplication.context.getSystemService(Context.AUDIO_SERVICE);
        ringerMode = audioManager.getRingerMode();

        // Outcomes: silent mode gives outgoing calls a looping tone and incoming calls nothing;
        // vibrate mode gives outgoing calls the tone and incoming calls repeating vibration;
        // normal mode plays a looping tone chosen by direction. The recorded ringerMode later
        // tells stopRingingForMode what to undo.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                if (direction == VoiceCall.CallDirection.OUTGOING) {
                    startRinging(Uri.parse("android.resource://com.baidu.hi/2131492882"), true, isSpeakerOn);
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (direction == VoiceCall.CallDirection.OUTGOING) {
                    startRinging(Uri.parse("android.resource://com.baidu.hi/2131492882"), true, isSpeakerOn);
                } else {
                    vibrator.vibrate(ringPattern, 0);
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Uri ringtoneUri = direction == VoiceCall.CallDirection.OUTGOING ? Uri.parse("android.resource://com.baidu.hi/2131492882") : Uri.parse("android.resource://com.baidu.hi/2131492898");
                startRinging(ringtoneUri, true, isSpeakerOn);
                break;
            default:
                break;
        }
    }

    private void vibrateNotify() {
        vibrator.vibrate(notifyVibratePattern, -1);
    }

    private void stopRinging() {
        synchronized (this) {
            LogUtil.voip("CallRinger", "stopRinging");
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            // Clearing the mode makes a later stopRingingForMode a no-op until ringForState
            // records a mode again.
            ringerMode = -1;
        }
    }

    private boolean isPlayingRingtone() {
        if (player != null) {
            return player.isPlaying();
        } else {
            return false;
        }
    }

    private void playRingbackTone(boolean isSpeakerOn) {
        startRinging(Uri.parse("android.resource://com.baidu.hi/2131492864"), false, isSpeakerOn);
    }

    private void playHangupTone(boolean isSpeakerOn) {
        startRinging(Uri.parse("android.resource://com.baidu.hi/2131492873"), false, isSpeakerOn);
    }

    private void playRejectTone(boolean isSpeakerOn) {
        startRinging(Uri.parse("android.resource://com.baidu.hi/2131492874"), false, isSpeakerOn);
    }

    private void playConnectTone(boolean isSpeakerOn) {
        startRinging(Uri.parse("android.resource://com.baidu.hi/2131492867"), false, isSpeakerOn);
    }

    private void playIncomingRing(boolean isSpeakerOn) {
        startRinging(Uri.parse("android.resource://com.baidu.hi/2131492875"), true, isSpeakerOn);
    }

    private void playEndTone(boolean isSpeakerOn) {
        startRinging(Uri.parse("android.resource://com.baidu.hi/2131492876"), false, isSpeakerOn);
    }

    /**
     * Cancels any speech in progress before speaking, and turns the speaker off for the top
     * activity when speech finishes, whether or not it succeeded.
     */
    private void speakTts(@StringRes int animeRes) {
        TtsManager.getInstance().cancel();
        TtsManager.getInstance().setConfig(new TTsConfig("0", "0"));
        TtsManager.getInstance().speak(animeRes, new TtsCallback() {
            @Override
            public void start() {

            }

            @Override
            public void finish(boolean isOk) {
                VoiceModule.setSpeakerOn(BaseActivity.getTopActivity(), false);
            }
        });
    }

    @Override
    public void onCallStarted() {

    }

    @Override
    public void onCallStopped() {

        VoiceCall voiceCall = VoiceManager.getInstance().getCurrentCall();

        // Only an outgoing two-party call that is still CONNECTED gets its current sound replaced
        // by the looping incoming ring; recording the ringer mode lets stopRingingForMode stop
        // that ring later.
        if (voiceCall.isDoubleCall() && voiceCall.getState() == VoiceCall.CallState.CONNECTED && (voiceCall.getDirection() == VoiceCall.CallDirection.OUTGOING)) {
            final boolean isSpeakerOn = VoiceModeManager.getInstance().getMode() == 4;
            stopRinging();
            AudioManager audioManager = (AudioManager) HiApplication.context.getSystemService(Context.AUDIO_SERVICE);
            ringerMode = audioManager.getRingerMode();
            playIncomingRing(isSpeakerOn);
        }

    }

    @Override
    public void onVoiceEvent() {
        VoiceCall voiceCall = VoiceManager.getInstance().getCurrentCall();
        // An incoming call that gets a voice event has both its ringtone and its vibration
        // silenced.
        if (voiceCall != null && voiceCall.getState() == VoiceCall.CallState.INCOMING) {
            stopRinging();
            vibrator.cancel();
        }
    }

    /**
     * A CONNECTED call gets the notify vibration once; any other state stops the ringing and plays
     * the end tone once, both guarded by the latch fields.
     */
    public void handleStateIdle() {
        synchronized (this) {
            VoiceCall voiceCall = VoiceManager.getInstance().getCurrentCall();
            if (voiceCall != null) {
                if (voiceCall.getState() == VoiceCall.CallState.CONNECTED) {
                    if (!vibrating) {
                        vibrating = true;
                        vibrateNotify();
                    }
                } else {
                    if (!ringerStopped) {
                        ringerStopped = true;
                        stopRinging();
                        playEndTone(VoiceModeManager.getInstance().getMode() == 4);
                    }
                }
            }
        }
    }

    /**
     * Silent mode stops only outgoing ringing because ringForState starts nothing for incoming
     * calls in that mode; vibrate mode also cancels vibration; a mode of -1 does nothing.
     */
    public void stopRingingForMode(VoiceCall.CallDirection direction) {
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                if (direction == VoiceCall.CallDirection.OUTGOING) {
                    stopRinging();
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                stopRinging();
                vibrator.cancel();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                stopRinging();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMicStateChanged(boolean isMute) {
        // Unmuting the microphone triggers a spoken prompt; muting does nothing here.
        if (!isMute) {
            speakTts(R.string.remote_timeout_forward_pstn_tts);
        }
    }

    public void playDefaultTone(boolean isSpeakerOn){
        startRinging(Uri.parse("android.resource://com.baidu.hi/2131492867"), false, isSpeakerOn);
    }

    /**
     * Unlike isPlayingRingtone, this catches IllegalStateException from a player in an invalid
     * state and reports false.
     */
    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException callRingerException) {
            LogUtil.voipError("CallRinger", "", callRingerException);
            return false;
        }
    }

    @Override
    public void onIncomingCall(VoiceCall incomingCall) {
        // Seeds lastState so the next onStateChange can see a transition from INCOMING into
        // ACTIVE.
        lastState = incomingCall.getState();
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested on the music stream; ringing starts, with the speaker flag forced on,
        // only when focus is granted, and a failed request leaves the call silent.
        int ret = am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogUtil.voip("CallRinger", "AUDIOFOCUS_REQUEST_GRANTED");
            ringForState(incomingCall.getDirection(), true);
        } else if (ret == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            LogUtil.voip("CallRinger", "AUDIOFOCUS REQUEST FAILED");
        }
    }

    @Override
    public void onStateChange(VoiceCall voiceCall) {
        final boolean isSpeakerOn = VoiceModeManager.getInstance().getMode() == 4;
        // The notify vibration fires on a transition into ACTIVE from CONNECTED, REDIRECTED_PSTN
        // or INCOMING. lastState is updated right after, so the DISCONNECTED check below sees the
        // new state.
        if ((lastState == VoiceCall.CallState.CONNECTED || lastState == VoiceCall.CallState.REDIRECTED_PSTN || lastState == VoiceCall.CallState.INCOMING) && voiceCall.getState() == VoiceCall.CallState.ACTIVE) {
            vibrateNotify();
        }
        lastState = voiceCall.getState();

        // With exactly two participants in a state other than DISCONNECTED, the only action is to
        // stop ringing.
        if (voiceCall.getParticipantCount() == 2 && voiceCall.getState() != VoiceCall.CallState.DISCONNECTED) {
            stopRingingForMode(voiceCall.getDirection());
        } else {
            //ring
            AudioManager audioManager = (AudioManager) HiApplication.context.getSystemService(Context.AUDIO_SERVICE);

            if (voiceCall.getState() == VoiceCall.CallState.CONNECTED) {
                // A two-party call whose outgoing party is in state 3 gets the connect tone;
                // otherwise the call rings unless it is recording.
                if (voiceCall.isDoubleCall() && voiceCall.getOutgoingParty().getState() == 3) {
                    playConnectTone(isSpeakerOn);
                } else {
                    if (!voiceCall.isRecording()) {
                        ringForState(voiceCall.getDirection(), isSpeakerOn);
                    }
                }
            } else if (voiceCall.getState() == VoiceCall.CallState.ACTIVE) {
                // On ACTIVE the ringing stops, a one-shot tone starts, and the music volume is
                // saved and then set to 0.
                stopRingingForMode(voiceCall.getDirection());
                playRingbackTone(isSpeakerOn);
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else if (voiceCall.getState() == VoiceCall.CallState.DISCONNECTED) {
                vibrateNotify();
                stopRingingForMode(voiceCall.getDirection());
                // Restores the volume only if one was saved and then resets the field, so a second
                // DISCONNECTED event restores nothing.
                if (savedVolume >= 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    savedVolume = -1;
                }
            }

            if (lastState == VoiceCall.CallState.DISCONNECTED) {
                // Disconnect reasons choose the sound: one group plays the reject tone, 4 speaks a
                // prompt, another group plays the hangup tone, and other codes play nothing. Focus
                // is abandoned afterwards in every case.
                switch (voiceCall.getDisconnectReason()) {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 303:
                        playRejectTone(isSpeakerOn);
                        break;
                    case 4:
                        speakTts(R.string.remote_reject_tts);
                        break;
                    case 8:
                        // Reason 8 on a DOUBLE call speaks the no-answer prompt; on other call
                        // types it falls through to the hangup tone.
                        if (voiceCall.getType() == VoiceCall.CallType.DOUBLE) {
                            speakTts(R.string.remote_timeout_no_answer_tts);
                            break;
                        }
                        // otherwise falls through to the hangup tone
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 16:
                    case 54:
                    case 56:
                    case 63:
                    case 64:
                    case 65:
                    case 68:
                        playHangupTone(isSpeakerOn);
                        break;
                    default:
                        break;
                }
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(focusListener);
            }
        }

    }
}
