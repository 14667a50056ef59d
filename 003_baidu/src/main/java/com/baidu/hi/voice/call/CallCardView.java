/*
 * Declares what the call card can change. Most methods take a show flag, some with the text to
 * display, and there are also the avatar image view, the elapsed-time label and a call-type
 * refresh. As a BaseView, an implementation can be attached to a presenter through
 * BasePresenter.onUiReady.
 */
package com.baidu.hi.voice.call;

import android.widget.ImageView;

import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.view.BaseView;

/**
 * The call card that CallCardCorpPresenter drives: title, status and bottom hints, the notice bar,
 * the timer and the call controls.
 */
public interface CallCardView extends BaseView {

    /**
     * @return the image view that shows the other party's or the conference's avatar
     */
    ImageView getAvatarView();

    void showCallControls(boolean show);

    void showTitleHint(boolean show, String hint);

    void showStatusText(boolean show, String text);

    void showBottomHint(boolean show, String hint);

    void showCenterHint(boolean show, String hint);

    void showProgress(boolean show);

    void showForwardPstnButton(boolean show);

    void showNoticeBar(boolean show);

    /**
     * @param topNotice the notice bar's first line
     * @param bottomNotice the notice bar's second line
     */
    void showNotice(String topNotice, String bottomNotice);

    void showTimer(boolean show);

    void showDoubleCallMembers(boolean show);

    void showMemberPanel(boolean show);

    /**
     * @param callTime the elapsed time as mm:ss, or null to clear it
     */
    void setCallTime(String callTime);

    /**
     * @param loading the flag VoiceManager's call-mode event carries
     * @param direction the direction of the current call
     */
    void updateCallType(boolean loading, VoiceCall.CallDirection direction);
}
