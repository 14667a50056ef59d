/*
 * A hold-to-talk voice input panel for a chat screen. It finds or inflates the panel views, starts
 * recognition through the plugin when the button is pressed and stops it on release. It shows
 * partial and final text appended to any text kept from before. The plugin reports back through a
 * VoiceInputListener built around this instance, and those callbacks move voiceStatus through
 * START, READY, CANCEL, EXIT and DISMISS. init must run before the other methods; most public
 * methods and callbacks do nothing until it has.
 */
package com.baidu.hi.common.chat.viewstub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.kpswitch.util.DisplayUtil;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voiceinput.VoiceBoardListener;
import com.baidu.hi.voiceinput.VoiceInputCallback;
import com.baidu.hi.voiceinput.VoiceInputEditActivity;
import com.baidu.hi.voiceinput.VoiceInputListener;
import com.baidu.hi.voiceinput.VoiceInputManager;
import com.baidu.hi.voiceinput.VoiceStatus;
import com.baidu.hi.widget.SpeechView;

public class VoiceInputStubView2 implements View.OnClickListener, View.OnTouchListener, IVoiceInputStubCallBack, VoiceInputCallback {
    /**
     * Passed to every plugin call. Its isInstalled result decides whether dismiss sends a cancel
     * and whether a release resets the panel at once.
     */
    private final VoiceInputListener pluginCallback;
    private RotateAnimation loadingAnimation;
    private Activity activity;
    private View stubView;
    private View contentView;
    private SpeechView speechView;
    private TextView clearButton;
    private View resultLayout;
    private TextView tipsText;
    private TextView sendView;
    private View closeButton;
    /**
     * Set only by markLongVoice and never cleared; startVoice sends its negation as "long_voice".
     */
    private boolean longVoice;
    TextView resultText;
    private ImageView voiceButton;
    /**
     * START on press, READY when the plugin is ready, CANCEL on release, EXIT after exit, error or
     * show, DISMISS after dismiss. DISMISS makes onExit ignore late exit callbacks.
     */
    VoiceStatus voiceStatus = VoiceStatus.EXIT;
    /**
     * Text kept from earlier sessions or from setResult, with emoji spans applied. Partial and
     * final results are shown appended to it, so "Hi " plus a partial "there" displays "Hi there".
     */
    private CharSequence oldResult = "";
    private String hintText;
    /**
     * Read only by startVoice, which shows the result layout only when this is true and the show
     * type is TYPE_CLEAR_RESULT_SHOW.
     */
    private boolean clearEnabled = true;
    private boolean inCall;
    VoiceBoardListener boardListener;
    private View operation;

    private String voiceParams;

    /**
     * TYPE_CLEAR_RESULT_SHOW shows the result text and an "empty" clear button; any other type
     * hides the result text and shows a pen icon on the clear button.
     */
    IVoiceInputStubCallBack.SHOW_TYPE showType = IVoiceInputStubCallBack.SHOW_TYPE.TYPE_CLEAR_RESULT_SHOW;

    public VoiceInputStubView2() {
        pluginCallback = new VoiceInputListener(this);
    }

    /**
     * Runs the delayed "preparing" hint on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * On the first call it looks up the stub. If it is still a ViewStub, it inflates the stub and
     * reads the views from the new root; otherwise the layout is already present, so it reads the
     * views from the activity and resets them. Later calls only reset.
     */
    private void initViews(final int height) {
        if (stubView == null) {
            stubView = activity.findViewById(R.id.voice_input_stub);
            // first use: inflate the stub, otherwise the layout is already in place
            if (stubView instanceof ViewStub) {
                View root = ((ViewStub) stubView).inflate();
                contentView = root.findViewById(R.id.voice_input_stub);
                resultLayout = root.findViewById(R.id.result_container);
                operation = root.findViewById(R.id.extension_emoji_operation);
                speechView = (SpeechView) root.findViewById(R.id.speech_view);
                voiceButton = (ImageView) root.findViewById(R.id.voice_button);
                resultText = (TextView) root.findViewById(R.id.voice_result);
                clearButton = (TextView) root.findViewById(R.id.voice_clear);
                sendView = (TextView) root.findViewById(R.id.voice_send);
                tipsText = (TextView) root.findViewById(R.id.tips_text);
                closeButton = root.findViewById(R.id.close_button);
            } else {
                contentView = activity.findViewById(R.id.voice_input_stub);
                resultLayout = activity.findViewById(R.id.result_container);
                operation = activity.findViewById(R.id.extension_emoji_operation);
                speechView = (SpeechView) activity.findViewById(R.id.speech_view);
                voiceButton = (ImageView) activity.findViewById(R.id.voice_button);
                resultText = (TextView) activity.findViewById(R.id.voice_result);
                clearButton = (TextView) activity.findViewById(R.id.voice_clear);
                sendView = (TextView) activity.findViewById(R.id.voice_send);
                tipsText = (TextView) activity.findViewById(R.id.tips_text);
                closeButton = activity.findViewById(R.id.close_button);
                resetState();
            }
        } else {
            resetState();
        }
        int tempHeight = height;
        // A height of 0 falls back to 140 dp for the operation area.
        if (height == 0) {
            tempHeight = ToastUtil.dp2px(140.0F);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tempHeight);
        operation.setLayoutParams(params);
    }

    /**
     * A non-empty params string must parse as a JSON object, because parseObject's result gets
     * "long_voice" added before it is sent with "startVoice".
     */
    private void startVoice(final String params) {
        if (inCall) {
            ToastUtil.showToast(R.string.warning_incall_on_going);
            // EXIT here makes the matching release in onTouch do nothing, since that branch skips
            // EXIT.
            voiceStatus = VoiceStatus.EXIT;
            return;
        }
        JSONObject object = new JSONObject();
        if (StringUtils2.isNotEmpty(params)) {
            object = JSON.parseObject(params);
        }
        object.put("long_voice", !longVoice);
        HiPluginImpl.getInstance().voiceInputPlugin(activity, "startVoice", object.toString(), pluginCallback);
        // The result area opens at session start only in clear-result mode with clearing enabled.
        if (showType == IVoiceInputStubCallBack.SHOW_TYPE.TYPE_CLEAR_RESULT_SHOW && clearEnabled) {
            resultLayout.setVisibility(View.VISIBLE);
        }
        tipsText.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        sendView.setVisibility(View.GONE);
        if (boardListener != null) {
            boardListener.onVoiceStart();
        }
        startLoadingAnimation();
        // The result text cannot open the editor while recording; refreshResultState or setResult
        // attach the click listener again.
        resultText.setOnClickListener(null);
        // If onReady has not moved the status off START within 500 ms, the hint changes to
        // "preparing".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (voiceStatus == VoiceStatus.START)
                    resultText.setHint(R.string.voice_result_preparing);
            }
        }, 500);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        voiceButton.setOnTouchListener(this);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showType == IVoiceInputStubCallBack.SHOW_TYPE.TYPE_CLEAR_RESULT_SHOW) {
                    VoiceInputManager.getInstance().recordAction(0, 2, 0);
                    resetState();
                } else {
                    dismiss(true);
                }
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean accepted = true;
                if (boardListener != null) {
                    accepted = boardListener.onMsgSender(resultText.getText().toString());
                }
                if (accepted) {
                    VoiceInputManager.getInstance().recordAction(0, 4,
                            resultText.getText().length());
                    VoiceInputManager.getInstance().recordSubmit(resultText.getText().toString());
                    resetState();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
    }

    /**
     * Swaps in the loading icon and spins it a full turn every 800 ms around its centre, repeating
     * until stopLoadingAnimation cancels it. Each call builds a new animation.
     */
    private void startLoadingAnimation() {
        voiceButton.setImageResource(com.baidu.hi.push.R.drawable.voice_input_loading);
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setDuration(800);
        voiceButton.startAnimation(loadingAnimation);
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation != null) loadingAnimation.cancel();
        voiceButton.setImageResource(com.baidu.hi.push.R.drawable.voice_input_button);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void refreshResultState() {
        if (showType == IVoiceInputStubCallBack.SHOW_TYPE.TYPE_CLEAR_RESULT_SHOW) {
            if (TextUtils.isEmpty(resultText.getText())) {
                resetState();
            } else {
                resultText.setOnClickListener(this);
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                clearButton.setText(R.string.button_empty);
                sendView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(hintText)) {
                    sendView.setText(hintText);
                }
            }
        } else {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setCompoundDrawablesWithIntrinsicBounds(com.baidu.hi.push.R.drawable.voice_pen_bg, 0, 0, 0);
            clearButton.setText(null);
            if (boardListener != null) {
                // In the other modes the send button follows the board listener's hasVoiceResult,
                // and keeps its current visibility when there is no listener.
                sendView.setVisibility(boardListener.hasVoiceResult() ? View.VISIBLE : View.GONE);
            }
            if (!TextUtils.isEmpty(hintText)) {
                sendView.setText(hintText);
            }
        }
        stopLoadingAnimation();
        tipsText.setVisibility(View.VISIBLE);
        speechView.stopAnimation();
        speechView.destroyDrawingCache();
        voiceButton.setOnTouchListener(this);
        // After onExit, oldResult was just copied from the shown text, so that text stays. After
        // onError, oldResult still holds the text from before the session, so the failed session's
        // partial text is dropped.
        resultText.setText(oldResult);
    }

    @Override
    public void init(Activity activity, int height, VoiceBoardListener listener) {
        this.activity = activity;
        this.boardListener = listener;
        this.initViews(height);
        DisplayUtil.initView(resultText);
        this.initListener();
    }

    @Override
    public void setShowType(IVoiceInputStubCallBack.SHOW_TYPE type) {
        if (contentView != null) {
            this.showType = type;
            if (type != IVoiceInputStubCallBack.SHOW_TYPE.TYPE_CLEAR_RESULT_SHOW) {
                if (boardListener != null) {
                    sendView.setVisibility(boardListener.hasVoiceResult() ? View.VISIBLE : View.GONE);
                    if (!TextUtils.isEmpty(hintText)) {
                        sendView.setText(hintText);
                    }
                }
                clearButton.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFinalResult(CharSequence result, String requestKey) {
        if (contentView != null) {
            if (boardListener != null) boardListener.onResultVoice(result);
            resultText.setText(new SpannableStringBuilder(oldResult).append(result));
            ((ScrollView) resultText.getParent()).fullScroll(View.FOCUS_DOWN);
            VoiceInputManager.getInstance().recordResult(result.toString(), requestKey);
        }
    }

    @Override
    public void dismiss(boolean callHide) {
        if (contentView != null && isShow()) {
            this.resetState();
            this.voiceStatus = VoiceStatus.DISMISS;
            if (pluginCallback.isInstalled()) {
                HiPluginImpl.getInstance().voiceInputPlugin(HiApplication.context, "cancelVoice", null, pluginCallback);
            }
            contentView.setVisibility(View.GONE);
            if (boardListener != null) boardListener.dismissBoardListener(callHide);
        }
    }

    @Override
    public void setSendVisible(boolean visible) {
        if (contentView != null) {
            if (!visible) {
                sendView.setVisibility(View.GONE);
            } else {
                sendView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onVolume(int i) {

    }

    @Override
    public void setClearEnabled(Boolean enabled) {
        this.clearEnabled = enabled;
    }

    @Override
    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public void onError(int error, String errorMessage) {
        if (contentView != null) {
            voiceStatus = VoiceStatus.EXIT;
            refreshResultState();
            ToastUtil.showToast(errorMessage);
        }
    }

    @Override
    public void onPartialResult(CharSequence result) {
        if (contentView != null) {
            if (boardListener != null) boardListener.onTempVoice(result);
            resultText.setText(new SpannableStringBuilder(oldResult).append(result));
            ((ScrollView) resultText.getParent()).fullScroll(View.FOCUS_DOWN);
        }
    }

    @Override
    public void setResult(CharSequence result) {
        if (contentView != null) {
            resetState();
            oldResult = result == null ? "" : EmojiManager.getInstance().applyFaceSpans(result);
            resultText.setText(oldResult);
            ((ScrollView) resultText.getParent()).fullScroll(View.FOCUS_DOWN);
            if (!TextUtils.isEmpty(result)) {
                clearButton.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(hintText)) {
                    sendView.setText(hintText);
                }
                if (showType != IVoiceInputStubCallBack.SHOW_TYPE.TYPE_CLEAR_RESULT_SHOW) {
                    clearButton.setCompoundDrawablesWithIntrinsicBounds(com.baidu.hi.push.R.drawable.voice_pen_bg, 0, 0, 0);
                    clearButton.setText(null);
                } else {
                    resultText.setOnClickListener(this);
                    clearButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    clearButton.setText(R.string.button_empty);
                }
            }
        }
    }

    @Override
    public void onAudioData(byte[] bytes) {

    }

    @Override
    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    @Override
    public boolean isShow() {
        return !(contentView == null || contentView.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onReady() {
        if (contentView != null && voiceStatus == VoiceStatus.START) {
            voiceStatus = VoiceStatus.READY;
            resultText.setHint(R.string.voice_result_ready);
            speechView.startAnimation();
            stopLoadingAnimation();
        }
    }

    @Override
    public void onExit() {
        if (contentView != null && voiceStatus != VoiceStatus.DISMISS) {
            voiceStatus = VoiceStatus.EXIT;
            oldResult = EmojiManager.getInstance().applyFaceSpans(resultText.getText());
            refreshResultState();
            if (boardListener != null) boardListener.onExist();
        }
    }

    @Override
    public void onFinishSuccess() {
        if (contentView != null) {
            LogUtil.D("VoiceInputStubCallBackImpl", "--asrFinishSuccess--" + voiceStatus);
            if (voiceStatus == VoiceStatus.CANCEL) {
                HiPluginImpl.getInstance().voiceInputPlugin(HiApplication.context, "cancelVoice", null, pluginCallback);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_result: {
                VoiceInputManager.getInstance().recordAction(0, 3, 0);
                Intent intent = new Intent(activity, VoiceInputEditActivity.class);
                intent.putExtra("voice_result", resultText.getText().toString());
                activity.startActivityForResult(intent, 13);
            }
            break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                VoiceInputManager.getInstance().recordAction(0, 1, 0);
                voiceStatus = VoiceStatus.START;
                startVoice(voiceParams);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // EXIT means the start was refused (in a call) or the session already ended, so
                // there is nothing to stop.
                if (voiceStatus != VoiceStatus.EXIT) {
                    voiceStatus = VoiceStatus.CANCEL;
                    resultLayout.setVisibility(View.GONE);
                    // Removing the touch listener blocks new presses until refreshResultState or
                    // resetState attaches it again; the spinner shows while the plugin finishes.
                    voiceButton.setOnTouchListener(null);
                    startLoadingAnimation();
                    speechView.stopAnimation();
                    speechView.destroyDrawingCache();
                    // Without the plugin no exit callback can restore the panel, so it is reset
                    // here.
                    if (!pluginCallback.isInstalled()) {
                        resetState();
                    }
                    HiPluginImpl.getInstance().voiceInputPlugin(activity, "stopVoice", null, pluginCallback);
                }
            }
            break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void markLongVoice() {
        longVoice = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    void resetState() {
        oldResult = "";
        resultLayout.setVisibility(View.GONE);
        resultText.setText(null);
        resultText.setHint(R.string.voice_result_tips);
        clearButton.setVisibility(View.GONE);
        clearButton.setText(null);
        clearButton.setCompoundDrawablesWithIntrinsicBounds(com.baidu.hi.push.R.drawable.voice_pen_bg, 0, 0, 0);
        contentView.setVisibility(View.VISIBLE);
        sendView.setVisibility(View.GONE);
        resultText.setOnClickListener(null);
        tipsText.setVisibility(View.VISIBLE);
        voiceButton.setOnTouchListener(this);
        stopLoadingAnimation();
        speechView.stopAnimation();
        speechView.destroyDrawingCache();
        VoiceInputManager.getInstance().clearRecord();
    }

    public void reset() {
        this.resetState();
    }

    @Override
    public void reset(boolean show) {
        if (contentView != null) {
            boolean shown = isShow();
            this.resetState();
            if (!show && !shown) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void show() {
        if (contentView != null) {
            // A board dismissed before takes exit callbacks again.
            voiceStatus = VoiceStatus.EXIT;
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setButtonText(String text) {
        setHintText(text);
        if (sendView != null) {
            sendView.setText(text);
        }
    }

    @Override
    public void setVoiceInputParams(String params) {
        this.voiceParams = params;
    }
}
