/*
 * Wraps AudioMsgPresenter's touch-driven recording calls in record, stop and cancel methods for a
 * recording panel. It keeps one flag of its own: whether the last recording was ended by
 * stopRecord or cancelRecord. The other methods pass straight through to the base class, except
 * isTextEmpty, which picks its emptiness test by whether the chat takes audio only.
 */
package com.baidu.hi.audio;

import android.app.Activity;
import android.text.TextUtils;

/**
 * The voice message recorder as the recording panel (AudioViewDelegate) drives it: recording,
 * stopping, cancelling and sending go through AudioMsgPresenter; this adds whether the user ended
 * the recording, and whether the chat takes audio alone (a public account chat, recorded as AMR with
 * no text recognized).
 */
public class AudioMessagePresenter extends AudioMsgPresenter {

    /**
     * Cleared by startRecord and set by stopRecord or cancelRecord, and by nothing else here;
     * volatile, so a read from another thread sees the latest write.
     */
    private volatile boolean stoppedByUser;

    public AudioMessagePresenter(AudioMsgView view) {
        super(view);
    }

    public boolean isRecording() {
        return isInProgress();
    }

    public void setRecording(boolean recording) {
        setInProgress(recording);
    }

    /** Checks that a recording may start (no call, network, space, permission...). */
    public boolean checkRecordPermission(Activity activity) {
        return canStartRecording(activity);
    }

    public void startRecord() {
        stoppedByUser = false;
        onTouchDown();
    }

    public void stopRecord() {
        // The flag is set before onTouchUp runs, so anything that onTouchUp triggers and that
        // reads isStoppedByUser already sees true; cancelRecord keeps the same order.
        stoppedByUser = true;
        onTouchUp();
    }

    public void cancelRecord() {
        stoppedByUser = true;
        cancelTouch();
    }

    /** Whether the recording ended because the user stopped or cancelled it (not by time or the system). */
    public boolean isStoppedByUser() {
        return stoppedByUser;
    }

    public boolean isAudioOnly() {
        return isCurrentChatSpecial();
    }

    public boolean isAudioTooShort() {
        return isRecordShort();
    }

    /** Nothing to send: no recognized text, or for audio alone, an empty recording. */
    public boolean isTextEmpty() {
        // TextUtils.isEmpty treats null and a zero-length text alike, so a missing recognition
        // result counts as empty.
        return isAudioOnly() ? isRecordEmpty() : TextUtils.isEmpty(getAudioText());
    }

    /** The file of the first segment of the recording (the one the next recording writes first). */
    public String getAudioFilePath() {
        return getTempAudioPath();
    }

    public CharSequence getRecognizedText() {
        return getAudioText();
    }

    /**
     * @param sendMode 1 audio with its text, 2 audio, 3 the text alone
     * @return whether the message went out
     */
    public boolean sendAudioMessage(int sendMode) {
        return sendMessage(sendMode);
    }
}
