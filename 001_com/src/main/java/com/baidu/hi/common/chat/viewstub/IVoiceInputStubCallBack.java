package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;

import com.baidu.hi.voiceinput.VoiceBoardListener;

public interface IVoiceInputStubCallBack {

    /**
     * @param activity 当前activity
     * @param voiceBoardListener 语音输入的回调
     */
    void init(Activity activity, int height, VoiceBoardListener voiceBoardListener);

    boolean isShow();

    void dismiss(boolean show);

    void setSendVisible(boolean visible);

    void setClearEnabled(Boolean canCancel);

    void setHintText(String content);

    void setShowType(SHOW_TYPE show_type);

    enum SHOW_TYPE {
        TYPE_KEYBOARD_RESULT_DISMISS, // 键盘可见，结果隐藏
        TYPE_CLEAR_RESULT_SHOW, // 键盘隐藏，结果显示，可清空
    }

    void setResult(CharSequence sequence);

    void markLongVoice();

    void setVoiceInputParams(String voiceInputParams);

    /**
     * Shows the board set up by init, ready for a new recording.
     */
    void show();

    /**
     * Clears the recognized text; show also brings the board up when it is hidden.
     */
    void reset(boolean show);

    /**
     * The text of the board's send button.
     */
    void setButtonText(String text);

    /**
     * Marks that a voice or video call holds the microphone, so no recording starts while true.
     */
    void setInCall(boolean inCall);
    
}
