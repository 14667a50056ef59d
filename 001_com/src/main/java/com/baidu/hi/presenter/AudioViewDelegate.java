/*
 * Drives the voice-message recording UI: a record bar with a talk button and send-mode switch, an
 * overlay panel with a mask, tip texts and volume waves, and a send-mode menu, each inflated from
 * a ViewStub on first use. Touch events on the talk button feed a small state machine held in
 * talkState, where a tap starts recording and a second tap stops it, a press held past the tap
 * timeout records until release, and sliding up cancels. Each step calls AudioMessagePresenter,
 * which reports back through onAudioStart, updateVolume, showRecognizedText and onAudioEnd. The
 * send mode, cached in a static field and persisted in preferences, chooses the panel layout and
 * what happens at the end of a recording: audio mode sends at once, while mix and text modes first
 * stop in an edit state and wait for another tap. Checking the preview box decodes the recording
 * to WAV, on a background thread when needed, and plays it.
 */
package com.baidu.hi.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.AnyThread;
import android.support.annotation.CheckResult;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.audio.AudioMessagePresenter;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.logic.NotificationLogic;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.player.AudioPlayCallback;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.AmrCoder;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PopupHelper;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ThrottleGuard;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voiceinput.VoiceInputEditActivity;
import com.baidu.hi.widget.LineWaveVoiceView;
import com.baidu.mail.utils.LogUtils;
import com.baidu.speech.mediasdk.RTInterphone;
import com.baidu.speech.mediasdk.VoiceModule;

import java.io.File;

/**
 * 语音录制视图和事件流转的处理
 */
public class AudioViewDelegate implements OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Owns recording, recognition and sending; this delegate only tells it when to start, stop,
     * cancel or send, and it calls back into the public UI methods.
     */
    final AudioMessagePresenter audioMsgPresenter;

    /**
     * Colour for the slide-up cancel tip and the countdown text; the colours below are used for
     * edit hints, the accent text on the talk button, and the button background while pressed.
     */
    private static final int cancelTipColor = Color.parseColor("#F96E75");
    private static final int hintColor = Color.parseColor("#FF9A9C9E");
    private static final int accentColor = Color.parseColor("#2A88FC");
    private static final int idleButtonColor = Color.parseColor("#EAECEF");
    final FragmentActivity activity;

    /**
     * Panel heights in pixels, converted once from 68dp and 163dp. applySendMode uses the short
     * one for audio mode and the tall one for mix and text modes, which show the title and
     * recording wave.
     */
    private static final int audioPanelHeight = ToastUtil.dip2px(HiApplication.context, 68);
    private static final int expandedPanelHeight = ToastUtil.dip2px(HiApplication.context, 163);

    /**
     * toggleRecord returns early while this guard reports throttled, so repeated taps inside its
     * window cannot start and stop recording out of order.
     */
    private ThrottleGuard clickThrottle = new ThrottleGuard(300);

    /**
     * Only stores references; every view is looked up later, by setAudioLayoutVisible for the
     * record bar and by initView for the overlay panel.
     */
    public AudioViewDelegate(@NonNull final FragmentActivity activity, final AudioMessagePresenter audioMsgPresenter) {
        this.activity = activity;
        this.audioMsgPresenter = audioMsgPresenter;
    }

    /***
     * 长按录音时手指抬起
     */
    private void onPressUpRecording() {
        // Set before anything else so the runnable posted by toggleRecord sees the release and
        // calls finishSend instead of startRecord when the finger lifts before recording begins.
        releasedFlag = true;
        // A release with no recording running, such as a long press that never started one,
        // changes nothing else.
        if (!audioMsgPresenter.isRecording()) {
            LogUtil.d(TAG, "press up (not recording)");
            return;
        }
        // After a slide-up the panel is hidden right away; onAudioEnd then sees PRESS_READY with
        // slideUpFlag set and cancels rather than sending.
        if (slideUpFlag) {
            // 上滑取消时隐藏录音面板
            show(false);
        }
        LogUtil.d(TAG, "press up (recording)");
        // Cleared before stopRecord so onAudioEnd treats this stop as a user stop rather than an
        // interruption: in audio mode it sends, in mix and text modes it moves to the edit state.
        recordStarted = false;
        audioMsgPresenter.stopRecord();
        audioMsgPresenter.setRecording(false);

    }

    /**
     * Handles a short release inside the talk button; the meaning of a tap depends on the current
     * talk state.
     */
    private void onPressUpByState() {

        switch (talkState) {
            /***
             * 短按：取消长按计时，按点击方式开始录音
             */
            case TALK_STATE_DEFAULT:
                LogUtil.d(TAG, "press :: cancel press event");
                // Marks the press as a tap so longPressRunnable, still queued for the tap timeout,
                // does nothing when it runs; the tap starts a click-mode recording instead.
                pressCancelled = true;
                toggleRecord(false);
                break;
            /***
             * 正在录制
             */
            case TALK_STATE_CLICK_READY:
                // Second tap in click mode: stops recording the same way a long-press release
                // does, leaving the rest to onAudioEnd.
                recordStarted = false;
                audioMsgPresenter.stopRecord();
                audioMsgPresenter.setRecording(false);
                break;
            case TALK_STATE_EDIT_READY:
                // Third tap in mix or text mode, after recognition has filled the edit view, sends
                // the result.
                sendRecording();
                break;

            default:
                break;
        }
    }

    // 缓存的发送模式，-1 表示尚未从配置中读取
    private static int cachedSendMode = -1;
    private static final String TAG = "AudioViewDelegate";
    /**
     * Talk states: 0 idle, 1 recording started by a tap, 2 recording held by a long press, 3
     * waiting in edit for a tap to send, 4 sent and waiting for finishSend or cancelRecording to
     * return to 0.
     */
    private static final int TALK_STATE_DEFAULT = 0;
    private static final int TALK_STATE_CLICK_READY = 1;
    private static final int TALK_STATE_PRESS_READY = 2;
    private static final int TALK_STATE_EDIT_READY = 3;
    private static final int TALK_STATE_FINISH = 4;
    /**
     * Compared with the press duration in milliseconds, so 300000 is five minutes; a release after
     * that long is ignored by onTalkRelease unless the long-press branch applies.
     */
    private static final long AUDIO_MAX_TIME = 300000;
    /**
     * Send modes stored under the KEY_SEND_SETTING_SELECT preference; audio mode is the default
     * when nothing is stored.
     */
    private static final int SEND_MODE_MIX = 1;
    private static final int SEND_MODE_AUDIO = 2;
    private static final int SEND_MODE_TEXT = 3;

    /***
     * 停止音量波形动画
     */
    @UiThread
    private void stopWaves() {
        // The wave views are found in initView, so a non-null rootView means both are set.
        if (rootView != null) {
            recordWaveView.stopAnim();
            editWaveView.stopAnim();
        }
    }

    /**
     * 录音面板背后的遮罩
     */

    private View maskView;

    /**
     * 是否正在录制
     */
    private boolean recordStarted;

    /**
     * Keeps the window awake only while recording: onAudioStart turns it on, and onAudioEnd and
     * cancelRecording turn it off.
     */
    private void keepScreenOn(final boolean on) {
        // keep the screen on while recording
        if (activity.getWindow() == null) {
            return;
        }
        if (!on) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 展开或收缩发送模式菜单
     *
     * @param show 是否展开
     */
    private void toggleSendModeMenu(final boolean show) {
        // Turns the arrow 180 degrees on every call, whether opening or closing, so opening and
        // closing in pairs brings it back to where it started.
        if (this.expandIcon != null) {
            this.expandIcon.animate().rotation(this.expandIcon.getRotation() + 180).setDuration(200);
        }
        if (show) {
            // The menu is inflated on first open. The saved mode is checked before the listener is
            // attached, so this initial check does not reach onCheckedChanged and close the menu
            // again.
            if (this.sendModeGroup == null) {
                final ViewStub vs = (ViewStub) activity.findViewById(R.id.view_stub_send_mode_menu);
                this.sendModeGroup = (RadioGroup) vs.inflate().findViewById(R.id.send_mode_group);
                switch (getCurrentSendMode()) {
                    case SEND_MODE_TEXT:
                        this.sendModeGroup.check(R.id.setting_text);
                        break;
                    case SEND_MODE_MIX:
                        this.sendModeGroup.check(R.id.setting_mix);
                        break;
                    case SEND_MODE_AUDIO:
                    // Any mode value not covered above is shown with the audio option selected.
                    case -1:
                        this.sendModeGroup.check(R.id.setting_audio);
                        break;
                    default:
                        break;
                }
                // Applies the mode to the panel layout at the same moment the menu first appears,
                // so both reflect the stored preference.
                this.applySendMode(getCurrentSendMode());
                this.sendModeGroup.setOnCheckedChangeListener(this);
            }
            this.sendModeGroup.setVisibility(View.VISIBLE);
            this.sendModeGroup.requestFocus();
        } else {
            // Closing hides the menu but keeps it inflated so the next open reuses it.
            ToastUtil.setVisible(false, this.sendModeGroup);
        }
    }

    /**
     * 获取当前语音文字发送模式
     *
     * @param forceAudioMode 是否强制只允许语音模式
     */
    public static int getSendMode(final boolean forceAudioMode) {
        // Forced audio mode never reads or changes the cache, so the user's stored choice is still
        // there when the restriction lifts.
        if (forceAudioMode) {
            return SEND_MODE_AUDIO;
        }
        // The preference is read once per process; afterwards only onCheckedChanged updates the
        // static cache, and the cache is shared by every instance.
        if (cachedSendMode == -1) {
            cachedSendMode = PreferenceUtil.getInt("KEY_SEND_SETTING_SELECT",
                    SEND_MODE_AUDIO);
        }
        return cachedSendMode;
    }

    /**
     * 按指定模式渲染视图
     *
     * @param sendMode 发送模式
     */
    @UiThread
    private void applySendMode(final int sendMode) {
        // Only the height field of the existing layout params is changed here.
        final ViewGroup.LayoutParams lp = this.contentView.getLayoutParams();
        switch (sendMode) {
            case SEND_MODE_AUDIO:
                ToastUtil.setVisible(true, this.textInputContainer);
                ToastUtil.setVisible(false, this.titleText, recordWaveView, this.saveAudioCheck);
                if (this.modeIcon != null) {
                    this.modeIcon.setBackgroundResource(R.drawable.audio_send_mode_audio);
                }
                // Audio mode shows the text-input container and hides the title, record wave and
                // preview box, so the panel uses the short height; the other two modes swap these
                // and use the tall height.
                lp.height = audioPanelHeight;
                break;
            case SEND_MODE_MIX:
                ToastUtil.setVisible(true, this.titleText, recordWaveView);
                ToastUtil.setVisible(false, this.textInputContainer, this.saveAudioCheck);
                if (this.modeIcon != null) {
                    this.modeIcon.setBackgroundResource(R.drawable.audio_send_mode_hybrid);
                }
                lp.height = expandedPanelHeight;
                break;
            case SEND_MODE_TEXT:
                ToastUtil.setVisible(true, this.titleText, recordWaveView);
                ToastUtil.setVisible(false, this.textInputContainer, this.saveAudioCheck);
                if (this.modeIcon != null) {
                    this.modeIcon.setBackgroundResource(R.drawable.audio_send_mode_text);
                }
                lp.height = expandedPanelHeight;
                break;
            default:

        }
    }

    /**
     * 录音面板是否可见
     */
    @CheckResult
    private boolean isShow() {
        // An uninflated panel counts as hidden.
        if (this.rootView == null)
            return false;
        if (this.rootView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    private void startEdit() {
        LogUtil.d(TAG, "startEdit");
        // Only an active recording, by tap or by press, can move to the edit state; any other
        // state leaves everything unchanged.
        if (talkState == TALK_STATE_CLICK_READY || talkState == TALK_STATE_PRESS_READY) {
            // Edit needs audio that is long enough and non-empty recognized text; otherwise a
            // short-recording toast is shown and finishSend resets to idle and hides the panel.
            if (!audioMsgPresenter.isAudioTooShort() && !audioMsgPresenter.isTextEmpty()) {
                talkState = TALK_STATE_EDIT_READY;
                talkButton.setText(com.baidu.hi.email.R.string.audio_click_send);
                talkButton.setTextColor(accentColor);
                tipText.setText(com.baidu.hi.email.R.string.audio_edit_text_hint);
                tipText.setTextColor(hintColor);
            } else {
                ToastUtil.showToast(com.baidu.hi.email.R.string.audio_tip_text_short);
                finishSend();
            }
        }
    }

    /**
     * 显示上滑取消提示
     *
     * @param rawY 手指在屏幕上的纵坐标
     */
    void updateSlideTip(final float rawY) {
        // The slide tip only applies to a press-held recording that is still running; the
        // presenter gets the finger's raw screen Y and decides whether the finger has moved far
        // enough.
        if (talkState != TALK_STATE_PRESS_READY || audioMsgPresenter.isFinish() || !audioMsgPresenter.isRecording()) {
            return;
        }
        audioMsgPresenter.setChatAudioTip(rawY);
    }

    // 消费所有触摸事件，防止穿透到下层视图
    private final View.OnTouchListener noopTouchListener = new View.OnTouchListener() {
        // Returning true consumes every event, so touches on the overlay and its mask never reach
        // the chat views beneath.
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(final View v, final MotionEvent motionEvent) {
            return true;
        }
    };

    /**
     * 按钮点击过程中的按下动作
     */
    private final View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        // Maps talk-button touches to the state machine; every event is consumed so the button
        // gets no normal click handling.
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(final View v, final MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 手指按下
                    LogUtils.d(TAG, "ACTION_DOWN");
                    // Each press records its start time in onPressDown, and each release or cancel
                    // measures against it in onTalkRelease.
                    setTalkPressed(true);
                    onPressDown();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 手指松开
                    LogUtils.d(TAG, "ACTION_UP | ACTION_CANCEL");
                    setTalkPressed(false);
                    // ACTION_CANCEL is handled like a release, so a gesture taken over by a parent
                    // still ends the press.
                    onTalkRelease(motionEvent);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // 手指滑动
                    updateSlideTip(motionEvent.getRawY());
                    return true;
                default:
                    return true;
            }
        }
    };

    @UiThread
    public void updateVolume(final float volume) {
        // In audio-only mode the level is shifted and scaled before drawing, for example 40
        // becomes (40 - 36) * 7 = 28; in other modes it is passed through unchanged.
        final float adjusted = this.isAudioOnlyMode() ? (volume - 36) * 7 : volume;
        if (this.recordWaveView != null) {
            this.recordWaveView.setVolume(adjusted);
        }
        if (this.editWaveView != null) {
            this.editWaveView.setVolume(adjusted);
        }
    }

    public void showAnchorTip(final View anchor) {
        // Shows the send-mode guide popup pointing at the mode icon.
        PopupHelper.showAudioModeGuide(this.activity, this.modeIcon, anchor);
    }

    /**
     * Set by prepareAudioFile to the file that will be played, which ends up as a WAV path;
     * audioFormat keeps the original extension so the playback callback knows whether the WAV is a
     * temporary copy.
     */
    String audioFilePath;
    private String audioFileName;
    String audioFormat;
    /**
     * Set when a press is released within the tap timeout; longPressRunnable checks it so a tap
     * does not also start a press-mode recording.
     */
    boolean pressCancelled;


    /**
     * 播放已录制的语音文件
     */
    void sendAudioFile() {
        // Locks the delegate so this start of playback and clearTempAudio cannot interleave;
        // prepareAudioFile may call this from a background task while the UI thread stops
        // playback.
        synchronized (this) {
            final File audioFile = new File(audioFilePath);
            // When the check fails, the file built from audioFileName with the .hd extension under
            // AUDIO_PATH is deleted and nothing is played.
            if (!audioFile.exists() && audioFile.length() == 0) {
                LogUtil.w(TAG, "audio file not found: " + audioFilePath);
                FileUtil3.deletePath(Constant.AUDIO_PATH + audioFileName + ".hd");
                return;
            }
            // Playback runs under a fixed tag, which clearTempAudio and the preview checkbox also
            // use to stop it or ask whether it is playing.
            ChatListAdapter.currentTag = "audio@temp_id";
            VoiceModule.setSpeakerOn(activity, true);
            // The completion callback clears the tag and unchecks the preview box, which calls
            // clearTempAudio, posts UI event 655462 and sets NotificationLogic.enabled back to
            // true. The argument after the callback is 0 for a path ending in .wav and 1
            // otherwise.
            AudioPlayer.getInstance().play(ChatListAdapter.currentTag, audioFilePath, null, new AudioPlayCallback() {
                @Override
                public void callback(final String audioTransformedText) {
                    ChatListAdapter.currentTag = "";
                    if (saveAudioCheck != null) {
                        saveAudioCheck.setChecked(false);
                    }
                    UIEvent.getInstance().post(655462);
                    NotificationLogic.enabled = true;
                    // When the recording was AMR, audioFilePath points at the WAV made by
                    // prepareAudioFile, so only that decoded copy is deleted.
                    if ("amr".equals(audioFormat)) {
                        FileUtil3.deleteFile(new File(audioFilePath), false);
                    }
                }
            }, null, audioFilePath.endsWith(".wav") ? 0 : 1, false);
        }
    }

    /**
     * 停止播放临时语音
     */
    void clearTempAudio() {
        // Uses the same lock and tag as sendAudioFile, so stopping cannot race with starting
        // playback.
        synchronized (this) {
            AudioPlayer.getInstance().stop("audio@temp_id");
        }
    }

    /**
     * Set to the current time on every press; -1 until the first press.
     */
    private long pressStartTime = -1;

    /**
     * Posted by onPressDown for the tap timeout. If the finger is still down it starts a
     * press-mode recording; a tap has already set pressCancelled.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!pressCancelled) {
                toggleRecord(true);
            }
        }
    };

    public void hideSendButtons() {
        // Used when only audio mode is allowed, so the mode switch and the long-press hint are
        // removed from the bar.
        ToastUtil.setVisible(false, this.modeSwitchButton, this.recordHintView);
    }

    /**
     * 手指按下时，开始计时录制
     */
    void onPressDown() {
        // Set on every press, even outside the idle state, so taps during recording or edit can
        // still be timed in onTalkRelease.
        pressStartTime = System.currentTimeMillis();
        if (talkState == TALK_STATE_DEFAULT) {
            pressCancelled = false;
            // The long press is only armed from idle; in other states a press is handled only when
            // it is released.
            rootView.postDelayed(longPressRunnable, ViewConfiguration.getTapTimeout());
        }
    }

    /**
     * 发送录制结果
     */
    void sendRecording() {
        // Hides the panel and stops any preview first, then checks and sends on a later pass of
        // the UI queue.
        show(false);
        clearTempAudio();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "record :: send");
                // Same check as startEdit: short audio or empty text is not sent; a toast is shown
                // and finishSend returns to idle.
                if (!audioMsgPresenter.isAudioTooShort() && !audioMsgPresenter.isTextEmpty()) {
                    recognizeAndSend(null);
                } else {
                    ToastUtil.showToast(com.baidu.hi.email.R.string.audio_tip_text_short);
                    finishSend();
                }
            }
        });
        // Set right away, before the posted check runs, so further touches are ignored until
        // finishSend or cancelRecording resets the state.
        talkState = TALK_STATE_FINISH;
    }

    /**
     * 开始录制的回调
     */
    @UiThread
    public void onAudioStart() {
        // Called by the presenter once recording begins; before initView has run there are no
        // views to animate.
        LogUtil.d(TAG, "audio start");
        if (rootView == null) {
            return;
        }
        // recordStarted stays true until a user stop or release clears it; onAudioEnd reads it to
        // tell an interrupted recording from a stopped one.
        recordStarted = true;
        // Audio mode animates the wave in the text-input area; mix and text modes animate the wave
        // under the title, matching what applySendMode and show make visible.
        switch (this.getCurrentSendMode()) {
            case SEND_MODE_AUDIO:
                editWaveView.startAnim();
                break;
            case SEND_MODE_MIX:
            case SEND_MODE_TEXT:
                recordWaveView.startAnim();
                break;
            default:
                break;
        }
        keepScreenOn(true);
    }

    /***
     * 停止录制的回调
     */
    @UiThread
    public void onAudioEnd() {
        LogUtil.d(TAG, "audio end");
        // End callbacks outside an active recording, such as one arriving after a cancel or a
        // send, are ignored.
        if (talkState != TALK_STATE_PRESS_READY && talkState != TALK_STATE_CLICK_READY) {
            LogUtil.w(TAG, "audio end :: nowTalkState is wrong!");
            return;
        }

        // A press recording released after a slide-up is treated as a cancel, so it is neither
        // sent nor edited.
        if (talkState == TALK_STATE_PRESS_READY && slideUpFlag) {
            // 上滑后结束录制，按取消处理
            LogUtil.d(TAG, "audio end :: record end by slide up");
            cancelRecording();
            return;
        }

        // A stop the presenter reports as user-initiated clears recordStarted, as a tap or release
        // already does.
        if (audioMsgPresenter.isStoppedByUser()) {
            recordStarted = false;
        }

        // recordStarted still true means recording ended without a tap or release, so the pressed
        // look of the talk button is cleared here.
        if (recordStarted) {
            LogUtil.d(TAG, "audio end :: record end by interrupt");
            setTalkPressed(false);
        }
        // Example: in audio mode a tap stop leaves recordStarted false and the recording is sent,
        // while an interrupted one with the flag still true is cancelled.
        switch (this.getCurrentSendMode()) {
            case SEND_MODE_AUDIO:
                if (recordStarted) {
                    cancelRecording();
                } else {
                    sendRecording();
                }
                break;
            case SEND_MODE_MIX:
                // Mix mode shows the preview box and then falls through, so both mix and text
                // modes go to startEdit.
                ToastUtil.setVisible(true, this.saveAudioCheck);
            case SEND_MODE_TEXT:
                startEdit();
                break;
            default:
        }
        // Waves and screen-on are cleared for every path that reaches the switch.
        stopWaves();
        keepScreenOn(false);
    }

    /**
     * 取消录制的回调
     */
    @UiThread
    public void cancelRecording() {
        LogUtil.d(TAG, "audio cancel");
        // Resets to idle first, then stops the waves, hides the panel, releases screen-on and
        // stops any preview playback.
        talkState = TALK_STATE_DEFAULT;
        stopWaves();
        show(false);
        keepScreenOn(false);
        clearTempAudio();
    }

    /**
     * 发送完成后的界面操作
     */
    @UiThread
    public void finishSend() {
        LogUtil.d(TAG, "msgSendFinish");
        // Returns the state machine to idle so the next press or tap can start a new recording.
        talkState = TALK_STATE_DEFAULT;
        show(false);
    }

    @UiThread
    public void hideIfNotRecording() {
        // Hides the panel only when it is showing and nothing is being recorded.
        if (!this.isShow() || this.audioMsgPresenter.isRecording()) {
            return;
        }
        show(false);
    }

    // 是否处于上滑取消状态
    private boolean slideUpFlag = false;

    /**
     * True only after setAudioLayoutVisible has inflated the record bar and left it visible.
     */
    public boolean isAudioLayoutShowing() {
        return (this.audioLayout != null && this.audioLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * 获取当前语音发送消息类型
     */
    int getCurrentSendMode() {
        // In audio-only mode this is always audio mode; otherwise it is the cached or stored user
        // choice.
        return getSendMode(this.isAudioOnlyMode());
    }

    /***
     * 长按录音时显示上滑取消的提示
     */
    @MainThread
    public void showSlideUpCancelTip() {
        // Only a press-held recording has a slide-up cancel. The texts differ by mode: in audio
        // mode releasing cancels, while in mix and text modes the button still reads
        // release-to-edit and the tip shows the mixed delete hint.
        if (talkState == TALK_STATE_PRESS_READY) {
            slideUpFlag = true;
            // getCurrentSendMode is read again in each condition, and the value is cached after
            // the first call, so all the reads agree.
            if (getCurrentSendMode() == SEND_MODE_AUDIO) {
                talkButton.setText(com.baidu.hi.email.R.string.audio_up_cancel);
                tipText.setText(com.baidu.hi.email.R.string.audio_tip_text_delete);
                tipText.setTextColor(cancelTipColor);
                cancelTipContainer.setBackgroundResource(R.drawable.chat_audio_cancel_tips_shape);
                cancelIcon.setVisibility(View.VISIBLE);
            } else if (getCurrentSendMode() == SEND_MODE_MIX
                    || getCurrentSendMode() == SEND_MODE_TEXT) {
                talkButton.setText(com.baidu.hi.email.R.string.audio_up_edit);
                tipText.setText(com.baidu.hi.email.R.string.audio_tip_text_mix_delete);
                tipText.setTextColor(cancelTipColor);
                cancelTipContainer.setBackgroundResource(R.drawable.chat_audio_cancel_tips_shape);
                cancelIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /***
     * 长按录音时恢复普通提示，隐藏上滑取消的提示
     */
    @MainThread
    public void hideSlideUpCancelTip() {
        // Reverses showSlideUpCancelTip: clears slideUpFlag, restores black tip text, removes the
        // red background and hides the cancel icon.
        if (talkState == TALK_STATE_PRESS_READY) {
            slideUpFlag = false;
            if (getCurrentSendMode() == SEND_MODE_AUDIO) {
                talkButton.setText(com.baidu.hi.email.R.string.audio_up);
                tipText.setText(com.baidu.hi.email.R.string.audio_send_or_cancel_tips);
                tipText.setTextColor(Color.BLACK);
                cancelTipContainer.setBackgroundResource(0);
                cancelIcon.setVisibility(View.GONE);
            } else if (getCurrentSendMode() == SEND_MODE_MIX
                    || getCurrentSendMode() == SEND_MODE_TEXT) {
                talkButton.setText(com.baidu.hi.email.R.string.audio_up_edit);
                tipText.setText(com.baidu.hi.email.R.string.audio_edit_or_cancel_tips);
                tipText.setTextColor(Color.BLACK);
                cancelTipContainer.setBackgroundResource(0);
                cancelIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 如果audio文件没有解码成wav，则解码
     */
    void prepareAudioFile() {
        // Starts from the presenter's recorded file; if it does not exist nothing is decoded or
        // played.
        audioFilePath = audioMsgPresenter.getAudioFilePath();
        if (!new File(audioFilePath).exists()) {
            return;
        }
        audioFileName = FileUtil3.getFileNameNoExt(audioFilePath);
        audioFormat = FileUtil3.getExtension(audioFilePath);
        // AMR is decoded on the calling thread into AUDIO_PATH using the file's name part with a
        // .wav extension, and then played.
        if ("amr".equals(audioFormat)) {
            final String amrPath = audioFilePath;
            audioFilePath = Constant.AUDIO_PATH + audioFileName + ".wav";
            AmrCoder.getInstance().decodeFile(amrPath, audioFilePath);
            sendAudioFile();
        } else {
            // For other formats a WAV next to the recording, with .wav appended to the full path,
            // is reused when it already exists.
            final String wavPath = audioFilePath + ".wav";
            if (new File(wavPath).exists()) {
                audioFilePath = wavPath;
                sendAudioFile();
            } else {
                // Otherwise the WAV is built on a background thread, from a sibling .pcm file when
                // one exists and from the recording itself otherwise.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final File pcmFile = new File(audioFilePath + ".pcm");
                        final boolean result;
                        if (pcmFile.exists()) {
                            result = AudioFileConverter.pcmToWav(pcmFile, new File(wavPath));
                        } else {
                            result = RTInterphone.DecodeStream(audioFilePath, wavPath);
                        }
                        LogUtil.w(TAG, "decode wav result: " + result + ", pcm exist:" + pcmFile.exists());
                        // Playback is attempted whatever the decode result was; sendAudioFile then
                        // checks the file before playing.
                        audioFilePath = wavPath;
                        sendAudioFile();
                    }
                });
            }
        }
    }

    /**
     * Called with recognized text; face spans are applied first so the view and the presenter hold
     * the same spanned text.
     */
    @UiThread
    public void showRecognizedText(@Nullable final CharSequence text, final boolean sendAfterRecognize) {
        /***
         * 语音发送文字
         */
        final CharSequence emojiText = EmojiManager.getInstance().applyFaceSpans(text);
        // Scrolls the parent ScrollView to the bottom so the newest text stays visible; the parent
        // must be a ScrollView or the cast fails.
        resultText.setText(emojiText);
        ((ScrollView) resultText.getParent()).fullScroll(ScrollView.FOCUS_DOWN);
        audioMsgPresenter.setAudioText(emojiText);
        /***
         * 自动发送
         */
        if (sendAfterRecognize) {
            // When the caller asks for sending after recognition, the text just stored in the
            // presenter is sent straight away.
            this.recognizeAndSend(null);
        }
    }

    /**
     * Starts a recording from idle, with fromPress telling whether a long press or a tap began it.
     */
    void toggleRecord(final boolean fromPress) {
        // 避免重复点击造成开始和结束倒错的异常情况
        if (talkState != TALK_STATE_DEFAULT || clickThrottle.isThrottled()) {
            return;
        }
        final File file = new File(audioMsgPresenter.getAudioFilePath());
        final File wavFile = new File(audioMsgPresenter.getAudioFilePath() + ".wav");
        // Old recording files, the raw file and its .wav copy, are deleted first; if either exists
        // and cannot be deleted, no recording starts.
        if ((file.exists() && !file.delete()) || (wavFile.exists() && !wavFile.delete())) {
            return;
        }
        // Without record permission nothing changes and the state stays idle.
        if (!audioMsgPresenter.checkRecordPermission(activity)) {
            return;
        }

        final String method;
        if (fromPress) {
            method = "press";
        } else {
            method = "click";
        }
        LogUtil.d("AudioViewDelegate", String.format("toggleRecord by %s", method));
        // Example: a long press gives state 2 (PRESS_READY) and a tap gives state 1 (CLICK_READY).
        talkState = fromPress ? TALK_STATE_PRESS_READY : TALK_STATE_CLICK_READY;
        // Both flags are reset for the new recording, since they may still hold values from the
        // previous one.
        releasedFlag = false;
        slideUpFlag = false;
        show(true);
        // The panel is shown first and recording starts on the next pass of the UI queue, which
        // gives a quick release a chance to set releasedFlag.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // The finger was lifted before recording started, so the state is reset and the
                // panel hidden instead.
                if (releasedFlag) {
                    finishSend();
                    return;
                }
                audioMsgPresenter.startRecord();
            }
        });
    }

    /**
     * Overlay views set by initView, except talkButton, modeSwitchButton, modeIcon, expandIcon and
     * recordHintView, which setAudioLayoutVisible sets, and sendModeGroup, which
     * toggleSendModeMenu sets. All stay null until those calls run.
     */
    private View cancelTipContainer;
    private ImageView cancelIcon;
    private TextView tipText;
    private ViewGroup textInputContainer;
    TextView resultText;
    CompoundButton saveAudioCheck;
    TextView titleText;
    private TextView subtitleText;
    private LineWaveVoiceView recordWaveView;
    private LineWaveVoiceView editWaveView;

    private View audioLayout;
    private View modeSwitchButton;
    private ImageView modeIcon;
    private ImageView expandIcon;
    Button talkButton;
    private RadioGroup sendModeGroup;
    private View contentView;
    View rootView;
    private View recordHintView;
    boolean releasedFlag;
    /**
     * Current talk state, one of the TALK_STATE constants; starts idle.
     */
    int talkState = TALK_STATE_DEFAULT;

    /**
     * No-op until the record bar has been inflated.
     */
    public void setModeSwitchEnabled(final boolean enable) {
        if (this.modeSwitchButton != null) {
            this.modeSwitchButton.setEnabled(enable);
        }
    }

    /**
     * Both clickable and enabled are changed, so a disabled button ignores touches as well as
     * clicks.
     */
    public void setTalkButtonEnabled(final boolean enable) {
        if (this.talkButton != null) {
            this.talkButton.setClickable(enable);
            this.talkButton.setEnabled(enable);
        }
    }

    /**
     * While pressed the long-click hint is hidden and the button gets the grey background;
     * releasing restores the hint and a transparent background.
     */
    void setTalkPressed(final boolean pressed) {
        ToastUtil.setVisible(!pressed, this.recordHintView);
        this.talkButton.setBackgroundColor(pressed ? idleButtonColor : 0);
    }

    /**
     * 处理语音
     */
    @AnyThread
    void recognizeAndSend(@Nullable final Runnable onSent) {
        // Runs on the serial executor so sends stay in order. Only a successful send hides the
        // panel and runs onSent, on the main thread; a failed send changes nothing here.
        TaskExecutor.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "识别出的文字：" + audioMsgPresenter.getRecognizedText().toString());
                if (audioMsgPresenter.sendAudioMessage(getCurrentSendMode())) {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AudioViewDelegate.this.show(false);
                            if (onSent != null) {
                                onSent.run();
                            }
                        }
                    });
                }
            }
        });
    }

    @UiThread
    public void showCountdown(final int countdownSecondsLeft) {
        if (this.tipText != null) {
            this.tipText.setVisibility(View.VISIBLE);
            this.tipText.setTextColor(cancelTipColor);
            // A value of zero or less clears the text; otherwise it is formatted into the
            // countdown string, for example 5 seconds left.
            this.tipText.setText(countdownSecondsLeft <= 0 ? ""
                    : HiApplication.context.getString(com.baidu.hi.email.R.string.audio_countdown_tip, countdownSecondsLeft));
        }
    }

    /**
     * Delegates to the presenter, whose answer forces audio mode in getCurrentSendMode and changes
     * the volume scaling in updateVolume.
     */
    @CheckResult
    boolean isAudioOnlyMode() {
        return this.audioMsgPresenter.isAudioOnly();
    }

    /**
     * Inflates the overlay panel on first call; later calls only hide it again.
     */
    @UiThread
    public void initView() {
        // A missing ViewStub stops initialisation, leaving rootView null so later calls that check
        // it skip their work.
        if (rootView == null) {
            final ViewStub vs = (ViewStub) activity.findViewById(R.id.audio_layout_above_root);
            if (vs == null) {
                LogUtil.w(TAG, "not found view view_stub_audio_layout");
                return;
            }
            rootView = vs.inflate();
            // Both the panel and its mask swallow touches so the list beneath cannot be scrolled
            // or tapped while recording.
            rootView.setOnTouchListener(noopTouchListener);
            contentView = activity.findViewById(R.id.audio_layout_above_root_inner);
            maskView = activity.findViewById(R.id.audio_layout_mask);
            maskView.setOnTouchListener(noopTouchListener);
            // Semi-transparent black behind the panel.
            maskView.setBackgroundColor(0x66000000);
            resultText = (TextView) rootView.findViewById(R.id.text_result);
            resultText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The result can only be edited when recording has stopped, the mode is mix or
                    // text, and there is text to edit.
                    if (audioMsgPresenter.isRecording() || (getCurrentSendMode() == SEND_MODE_AUDIO)
                            || TextUtils.isEmpty(resultText.getText())) {
                        return;
                    }
                    final Intent intent = new Intent(activity, VoiceInputEditActivity.class);
                    intent.putExtra("voice_result", resultText.getText().toString());
                    intent.putExtra("KEY_FROM_AUDIO_MSG", true);
                    intent.putExtra("VOICE_EDIT_TITLE", titleText.getText().toString());
                    // Opens the voice-input editor with request code 14, passing the current text
                    // and title.
                    activity.startActivityForResult(intent, 14);
                }
            });
            titleText = (TextView) rootView.findViewById(R.id.audio_title);
            rootView.findViewById(R.id.tv_audio_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View paramView) {
                    // The panel's cancel control cancels through the presenter while recording;
                    // otherwise it runs the local cancel directly.
                    if (audioMsgPresenter.isRecording()) {
                        audioMsgPresenter.cancelRecord();
                    } else {
                        cancelRecording();
                    }

                }
            });
            saveAudioCheck = (CompoundButton) rootView.findViewById(R.id.audio_save_checkbox);
            saveAudioCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Unchecking stops the preview. Checking prepares and plays the recording
                    // unless the preview tag is already playing, so repeated checks do not start a
                    // second playback.
                    if (!checked) {
                        clearTempAudio();
                    } else {
                        if (!AudioPlayer.getInstance().isPlaying("audio@temp_id")) {
                            prepareAudioFile();
                        }
                    }
                }
            });
            cancelTipContainer = rootView.findViewById(R.id.audio_cancel_tips_wrapper);
            cancelIcon = (ImageView) rootView.findViewById(R.id.audio_cancel_tips_img);
            tipText = (TextView) rootView.findViewById(R.id.audio_tips_bottom);
            recordWaveView = (LineWaveVoiceView) rootView.findViewById(R.id.audio_volume);
            textInputContainer = (ViewGroup) rootView.findViewById(R.id.text_input_container);
            subtitleText = (TextView) rootView.findViewById(R.id.audio_title_edit);
            editWaveView = (LineWaveVoiceView) rootView.findViewById(R.id.audio_volume_edit);
        }
        LogUtil.w(TAG, "AudioLayout init finish");
        // Ends hidden; show(true) makes the panel visible.
        rootView.setVisibility(View.GONE);
    }

    void onTalkRelease(final MotionEvent motionEvent) {
        // Press duration in milliseconds since the last onPressDown; if no press has ever been
        // recorded, pressStartTime is -1 and this is the full current time.
        final long interval = System.currentTimeMillis() - pressStartTime;
        // A release after the tap timeout from idle or from press recording is a long-press
        // release. Example: with a tap timeout of about 100 ms, 500 ms in PRESS_READY goes to
        // onPressUpRecording.
        if ((talkState == TALK_STATE_DEFAULT || talkState == TALK_STATE_PRESS_READY)
                && interval > ViewConfiguration.getTapTimeout()) {
            onPressUpRecording();
        } else if (interval >= AUDIO_MAX_TIME || !ToastUtil.isTouchInside(talkButton, motionEvent)) {
            // A release outside the talk button, or one at least five minutes after the press, is
            // ignored so the user can back out of a tap.
            return;
        } else {
            // Remaining cases are short taps, or any release in click, edit or finish state, and
            // are handled by state.
            onPressUpByState();
        }
    }

    /**
     * Shows or hides the record bar, inflating it on first show.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setAudioLayoutVisible(final boolean show, final boolean forceAudioMode) {
        if (show) {
            // The bar is inflated once; forceAudioMode only affects that first inflation, where it
            // picks the layout and hides the mode switch.
            if (this.audioLayout == null) {
                // 如果是第一次展开，加载布局
                final ViewStub vs = (ViewStub) activity.findViewById(R.id.view_stub_audio_record);
                this.audioLayout = vs.inflate();
                this.talkButton = (Button) activity.findViewById(R.id.tv_audio_talk);
                this.recordHintView = activity.findViewById(R.id.audio_long_click_hint_layout);
                this.modeSwitchButton = activity.findViewById(R.id.audio_mode_switch_layout);
                this.modeSwitchButton.setOnClickListener(this);
                this.modeIcon = (ImageView) activity.findViewById(R.id.audio_mode_switch_img);
                this.expandIcon = (ImageView) activity.findViewById(R.id.expand_menu_icon);
                this.talkButton.setOnTouchListener(this.talkTouchListener);
                // The first layout is applied with the forced or stored mode before the bar
                // becomes visible.
                this.applySendMode(getSendMode(forceAudioMode));
                if (forceAudioMode) {
                    this.hideSendButtons();
                } else {
                    ToastUtil.setVisible(true, this.modeSwitchButton, this.recordHintView);
                }
            }
            this.audioLayout.setVisibility(View.VISIBLE);
        } else if (this.audioLayout != null) {
            this.audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Call with each screen touch while the menu may be open; touches inside the menu or on the
     * mode switch leave it open, and any other touch closes it.
     */
    public void dismissSendMenuOnTouch(final MotionEvent ev) {
        if (this.sendModeGroup == null || this.sendModeGroup.getVisibility() != View.VISIBLE) {
            return;
        }
        final Rect modeSwitchHitTestArea = new Rect();
        // The mode switch is excluded so its own onClick toggle is not undone by this touch
        // handling.
        this.modeSwitchButton.getGlobalVisibleRect(modeSwitchHitTestArea);
        if (modeSwitchHitTestArea.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return;
        }
        // The same Rect is reused for the menu's bounds on screen.
        this.sendModeGroup.getGlobalVisibleRect(modeSwitchHitTestArea);
        if (modeSwitchHitTestArea.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return;
        }
        toggleSendModeMenu(false);
    }

    /**
     * Sets the title and the edit subtitle, each only if it has been inflated.
     */
    @UiThread
    public void setTitle(@NonNull final String title) {
        if (this.titleText != null) {
            this.titleText.setText(title);
        }
        if (this.subtitleText != null) {
            this.subtitleText.setText(title);
        }
    }

    /**
     * Closes the menu and stores the chosen mode; an unknown id falls back to mix mode.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        toggleSendModeMenu(false);
        int sendMode;
        switch (checkedId) {
            case R.id.setting_audio:
                sendMode = SEND_MODE_AUDIO;
                break;
            case R.id.setting_text:
                sendMode = SEND_MODE_TEXT;
                break;
            case R.id.setting_mix:
            default:
                sendMode = SEND_MODE_MIX;
                break;
        }
        // The static cache is updated first, so getCurrentSendMode below returns the new choice
        // unless audio-only mode forces audio.
        cachedSendMode = sendMode;
        // The preference stores what getCurrentSendMode returns, and the panel is re-laid out for
        // that mode.
        PreferenceUtil.putInt("KEY_SEND_SETTING_SELECT", getCurrentSendMode());
        applySendMode(getCurrentSendMode());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.audio_mode_switch_layout:
                // Opens the menu when it is uninflated or hidden, and closes it otherwise.
                toggleSendModeMenu(this.sendModeGroup == null || this.sendModeGroup.getVisibility() != View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows text in the result view and scrolls to its end; the parent must be a ScrollView.
     */
    @UiThread
    public void setAudioText(final CharSequence text) {
        if (this.resultText != null) {
            this.resultText.setText(text);
            ((ScrollView) this.resultText.getParent()).fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @UiThread
    public void show(final boolean show) {
        // Showing or hiding before the panel exists inflates it first.
        if (this.rootView == null) {
            LogUtil.w(TAG, "AudioLayout show & init");
            this.initView();
        }
        // Presenter buttons are disabled while the panel is shown and enabled when it hides.
        this.audioMsgPresenter.setButtonAble(!show);
        if (this.talkButton != null) {
            this.talkButton.setTextColor(Color.BLACK);
        }
        // The menu arrow is hidden while the panel is shown.
        ToastUtil.setVisible(!show, this.expandIcon);
        if (!show) {
            // Hiding also resets the talk button label, then returns without any mode-specific
            // setup.
            ToastUtil.setVisible(false, this.rootView, this.maskView);
            if (this.talkButton != null) {
                this.talkButton.setText(com.baidu.hi.email.R.string.audio_send);
            }
            return;
        } else {
            // Every show resets the title, the tip colour and the cancel background left behind by
            // a slide-up tip.
            this.setTitle(this.activity.getString(com.baidu.hi.email.R.string.audio_record_time));
            this.tipText.setTextColor(Color.BLACK);
            this.cancelTipContainer.setBackgroundResource(0);
        }
        // The talk-button label and tip depend on mode and on whether the recording is press-held
        // (release to send or edit) or tap-started (tap to finish).
        switch (this.getCurrentSendMode()) {
            case SEND_MODE_AUDIO:
                ToastUtil.setVisible(true, this.textInputContainer, this.editWaveView);
                ToastUtil.setVisible(false, this.titleText, this.recordWaveView, this.cancelIcon, this.saveAudioCheck);
                if (this.talkState == TALK_STATE_PRESS_READY) {
                    this.talkButton.setText(com.baidu.hi.email.R.string.audio_up);
                    this.tipText.setText(com.baidu.hi.email.R.string.audio_send_or_cancel_tips);
                } else {
                    this.talkButton.setText(com.baidu.hi.email.R.string.audio_finish_send);
                    this.tipText.setText(com.baidu.hi.email.R.string.audio_recording);
                }
                break;
            case SEND_MODE_MIX:
            case SEND_MODE_TEXT:
                // Mix and text modes clear the previous recognized text both on screen and in the
                // presenter before the new recording.
                this.resultText.setText(null);
                this.audioMsgPresenter.setAudioText("");
                ToastUtil.setVisible(false, this.textInputContainer, this.cancelIcon, this.saveAudioCheck);
                ToastUtil.setVisible(true, this.titleText, this.recordWaveView);
                if (this.talkState == TALK_STATE_PRESS_READY) {
                    this.talkButton.setText(com.baidu.hi.email.R.string.audio_up_edit);
                    this.tipText.setText(com.baidu.hi.email.R.string.audio_edit_or_cancel_tips);
                } else {
                    this.talkButton.setText(com.baidu.hi.email.R.string.audio_msg_speak_finish);
                    this.talkButton.setTextColor(accentColor);
                    this.tipText.setText(com.baidu.hi.email.R.string.audio_recording);
                }
                break;
            default:
                break;
        }
        // The panel and mask are made visible only after their contents are set.
        ToastUtil.setVisible(true, this.rootView, this.maskView);
    }
}
