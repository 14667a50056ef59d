/*
 * Callback contract between the voice input board and its host. Start, partial and final text
 * arrive as the user speaks. hasVoiceResult and onMsgSender let the board ask whether it can send
 * and then send. The last two methods report the board going away, either when it is closed or
 * when the user leaves.
 */
package com.baidu.hi.voiceinput;

/**
 * Told by the voice input board of what the user says and does on it: the start of speech, the
 * partial and final text, sending the text, and the board closing or being left.
 */
public interface VoiceBoardListener {

    void onVoiceStart();

    /** Partial text while the user still speaks. */
    void onTempVoice(CharSequence result);

    /** Final text of one utterance. */
    void onResultVoice(CharSequence result);

    /**
     * Sends the recognized text as a message.
     *
     * @return true when the text was sent
     */
    boolean onMsgSender(String text);

    /** Whether there is recognized text that can be sent. */
    boolean hasVoiceResult();

    /** The board closed; callHide tells whether the caller asked for it. */
    void dismissBoardListener(boolean callHide);

    /** The user left voice input. */
    void onExist();
}
