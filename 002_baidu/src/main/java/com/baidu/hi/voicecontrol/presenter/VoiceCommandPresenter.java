/*
 * Drives a voice-command session as a process-wide singleton: it receives Android
 * RecognitionListener callbacks, keeps a numeric status and a volume level, updates the attached
 * VoiceActivity and hands dialog steps to the VoiceHelper singleton. attach must run before
 * callbacks or clicks, since almost every path dereferences activity. A recognized reply flows
 * from onResults through JsonParser.parseResponse and ResultConverter.convert into
 * VoiceHelper.executeCommand. When speech ends a six-second Timer is armed; unless cancelTimeout
 * runs first (on a result, an error, a click or destory), the timer thread posts to the handler,
 * which shows a timeout message. Button clicks branch on status to cancel, stop or restart
 * listening.
 */
package com.baidu.hi.voicecontrol.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.WindowManager;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.AppProcessUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voicecontrol.activities.VoiceActivity;
import com.baidu.hi.voicecontrol.callback.VoiceCallback;
import com.baidu.hi.voicecontrol.model.VoiceCommand;
import com.baidu.hi.voicecontrol.parse.JsonParser;
import com.baidu.hi.voicecontrol.parse.ResultConverter;
import com.baidu.hi.voicecontrol.parse.VoiceHelper;
import com.baidu.hi.voicecontrol.result.OriginResult;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音命令控制类
 */
public class VoiceCommandPresenter implements RecognitionListener {
    private final static String TAG = "VoiceCommandPresenter";

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static VoiceCommandPresenter presenter;

    private VoiceCallback callback;
    /**
     * Last input level, rmsdB divided by 5; cleared to 0 whenever the session returns to idle, and
     * read through getVolume.
     */
    private float volume;

    /**
     * Built in the constructor, so it uses the Looper of the thread that first calls getInstance;
     * timeout messages are handled there.
     */
    final Handler handler;

    /**
     * Session phase: 0 idle (after reset, cancel, errors and results), 2 after start, 4 once
     * speech begins, 5 after speech ends or stop; the click handler also branches on 3 and 6.
     */
    int status = 0;

    /**
     * Set by attach; the cast there requires its first argument to be a VoiceActivity.
     */
    VoiceActivity activity;
    /**
     * Non-null only while a timeout is armed; cancelTimeout clears it.
     */
    private Timer timer;

    private VoiceCommandPresenter() {
        handler = new PresenterHandler(this);
    }

    private void initialize() {
    }

    /**
     * 获取单例
     */
    public static VoiceCommandPresenter getInstance() {
        // The whole check runs under the class lock, so concurrent first calls create one
        // instance.
        synchronized (VoiceCommandPresenter.class) {
            if (presenter == null) {
                synchronized (VoiceCommandPresenter.class) {
                    if (presenter == null) {
                        presenter = new VoiceCommandPresenter();
                    }
                }
            }
            return presenter;
        }
    }

    private static class PresenterHandler extends Handler {
        /**
         * Holds the presenter weakly so a queued message does not keep it reachable; the message
         * is dropped if it has been collected.
         */
        private final WeakReference<VoiceCommandPresenter> presenterRef;

        PresenterHandler(VoiceCommandPresenter service) {
            presenterRef = new WeakReference<VoiceCommandPresenter>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceCommandPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }

            presenter.handleMessage(msg);
        }
    }

    private void startTimeout() {
        // A daemon timer, so it does not keep the process alive.
        timer = new Timer(true);
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the timer's own thread, so it only posts message 0 and
                // leaves UI work to the handler.
                handler.sendEmptyMessage(0);
            }
        };

        timer.schedule(tt, 6000); //6秒超时
    }

    private void hideWave() {
        activity.hideSoundWave();
    }

    private void prepareContext(Context context) {
    }

    /**
     * Installs one click listener on rootView; each click first disarms the timeout, then branches
     * on the clicked view's id.
     */
    public void bindButtons(final View rootView) {
        if (rootView == null) {
            return;
        }
        // 绑定语音中的按钮事件 （取消、修改、继续、重试等）
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTimeout();

                LogUtil.i(TAG, "status:" + status);
                final int resId = view.getId();
                switch (resId) {
                    // Cancel, modify, continue and retry each clear the indicators and status
                    // first, then hand the follow-up step to VoiceHelper.
                    case R.id.voice_cancel:
                        cancel();
                        reset(); //重置状态信息，但是不重置对话信息

                        VoiceHelper.getInstance().rejectConfirm();
                        break;
                    case R.id.voice_modify:
                        cancel();
                        reset(); //重置状态信息，但是不重置对话信息

                        VoiceHelper.getInstance().openChatWithUser();
                        break;
                    case R.id.voice_continue:
                        cancel();
                        reset();

                        VoiceHelper.getInstance().confirmSelection();
                        break;
                    case R.id.voice_retry:
                        cancel();
                        reset();

                        VoiceHelper.getInstance().requestRetryInput();
                        break;
                    case R.id.voice_close:
                        activity.finish();
                        break;
                    case R.id.show_speech_bt:
                        // The speech button ends the current phase: in 2 or 3 it cancels, in 4 it
                        // only stops listening, and 0 or other values do nothing.
                        switch (status) {
                            case 0: //0 没开始
                                break;
                            case 2: //2 说话开始
                                cancel();
                                LogUtil.i(TAG, "等待返回结果");
                                break;
                            case 3: //3 说话 准备好了
                                cancel();
                                LogUtil.i(TAG, "准备好了");
                                break;
                            case 4: //4 识别中
                                stop();
                                LogUtil.i(TAG, "识别中");
                                break;
                        }
                        break;
                    case R.id.show_exchange:
                        // The exchange button starts listening again; when idle it also resets
                        // VoiceHelper and clears the list, in 2, 3, 4 and 6 it clears the list
                        // only if VoiceHelper reports the dialog finished, and in 5, while a
                        // result is awaited, it cancels instead.
                        switch (status) {
                            case 0:
                                VoiceHelper.getInstance().destory();
                                activity.hideListView();
                                activity.clearListView();
                                activity.showTips();

                                start();
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                                if (VoiceHelper.getInstance().isFinish() == true) {
                                    activity.hideListView();
                                    activity.clearListView();
                                    activity.showTips();
                                }

                                start();
                                break;
                            case 5:
                                cancel();
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The first Context is stored as the VoiceActivity and also given to VoiceHelper; the second
     * is passed only to prepareContext.
     */
    public void attach(Context activity, Context context) {
        this.activity = (VoiceActivity) activity;
        VoiceHelper.getInstance().setContext(activity);

        initialize();
        prepareContext(context);
    }

    public void setCallback(String text, VoiceCallback callback) {
        // The callback is replaced only when both checks find the app in the foreground; otherwise
        // the earlier callback stays.
        if (AppProcessUtil.isAppInBackground() || !activity.isAppOnForeground()) {
            return;
        }

        this.callback = callback;
    }

    public void onStopped() {
    }

    /**
     * Clears status and volume only; unlike cancel it leaves the sound wave and loading indicator
     * as they are.
     */
    public void reset() {
        volume = 0f;
        status = 0;
    }

    /**
     * Does nothing when no timer is armed; a cancelled Timer cannot be rescheduled, so the field
     * is cleared and startTimeout builds a fresh one.
     */
    void cancelTimeout() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                LogUtil.e(TAG, "destoryTimer", e);
            }
            timer = null;
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Returns to idle and hides the wave and loading views, but leaves any armed timeout and
     * VoiceHelper's dialog untouched.
     */
    public void cancel() {
        status = 0;
        volume = 0.0f;
        activity.hideSoundWave();
        activity.stopLoading();
    }

    /**
     * Full teardown: besides status and volume it drops the callback, resets VoiceHelper and
     * disarms the timeout.
     */
    public void destory() {
        callback = null;
        status = 0;
        volume = 0.0f;
        VoiceHelper.getInstance().destory();
        cancelTimeout();
    }

    /**
     * Runs on the handler's thread when the timeout fires: shows the list with the time_out text
     * through VoiceHelper, then cancel returns to idle.
     */
    void handleMessage(Message msg) {
        activity.showListView();

        String tips = activity.getString(R.string.time_out);

        VoiceHelper.getInstance().showVoiceMessage(1, tips);
        //添加超时提示
        cancel();
    }

    @Override
    public void onBeginningOfSpeech() {
        status = 4;
        // 开始说话了
    }

    @Override
    public void onBufferReceived(byte[] buf) {
        // Each audio buffer aborts the session if the app has left the foreground.
        if (AppProcessUtil.isAppInBackground() || !activity.isAppOnForeground()) {
            cancel();
        }
    }

    @Override
    public void onEndOfSpeech() {
        // Lets the screen lock while the result is awaited.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Phase 5 means speech input is over and a result is awaited, so the loading view replaces
        // the wave.
        status = 5;

        activity.hideSoundWave();
        activity.startLoading();

        if (AppProcessUtil.isAppInBackground() || !activity.isAppOnForeground()) {
            cancel();
        }

        // Arms the six-second timeout that onResults or onError disarms.
        startTimeout();
    }

    @Override
    public void onError(int error) {
        // Disarms the timeout first so the timer cannot post a second message after the error.
        cancelTimeout();

        StringBuilder sb = new StringBuilder();
        activity.showListView();

        // Each case appends a log label; only speech timeout, no match and network errors also
        // show a message to the user, and unlisted codes log an empty line.
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("音频问题");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                sb.append("服务端错误");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("其它客户端错误");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: // 没有语音输入
                sb.append("没有语音输入");
                String tips = activity.getString(R.string.not_listen_clearly);

                VoiceHelper.getInstance().showVoiceMessage(1, tips);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                String no_matched_result = activity.getString(R.string.no_matched_result);
                VoiceHelper.getInstance().showErrorMessage(1, no_matched_result);

                //没有匹配的识别结果
                sb.append("没有匹配的识别结果");
                break;
            case SpeechRecognizer.ERROR_NETWORK: // 网络问题
                sb.append("网络问题");
                String network_error = activity.getString(R.string.network_error_recheck);
                VoiceHelper.getInstance().showErrorMessage(1, network_error);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: // 网络连接超时
                sb.append("连接超时");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: //权限不足。
                sb.append("权限不足");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                //识别器忙
                sb.append("引擎忙");
                break;
        }

        LogUtil.i(TAG, sb.toString());

        status = 0;
        volume = 0.0f;
        activity.hideSoundWave();
        activity.stopLoading();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        switch (eventType) {
            default:
                break;
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onResults(Bundle results) {
        // Disarms the timeout and returns to idle before parsing, so the timer cannot fire while
        // the command runs.
        cancelTimeout();

        activity.showListView();

        activity.hideSoundWave();
        activity.stopLoading();

        status = 0;
        volume = 0.0f;

        // The recognizer's raw JSON sits under origin_result; it is parsed, reduced to one
        // VoiceCommand, given its unparsed json_res text and then executed by VoiceHelper.
        String origin_result = results.getString("origin_result");

        OriginResult originResult = JsonParser.parseResponse(origin_result);

        VoiceCommand voiceCommand = ResultConverter.convert(originResult);

        if (voiceCommand != null) {
            String jsonRes = JsonParser.extractJsonRes(origin_result);
            voiceCommand.setJsonRes(jsonRes);

            VoiceHelper.getInstance().executeCommand(voiceCommand);
        }
    }

    @Override
    public void onRmsChanged(final float rmsdB) {
        // Each level update also aborts the session if the app has left the foreground.
        if (AppProcessUtil.isAppInBackground() || !activity.isAppOnForeground()) {
            cancel();
        }

        // Scales the level down by five: an rmsdB of 10 gives a volume of 2.0.
        volume = rmsdB / 5;
    }

    public void onSpokenText(String spoken_text) {
    }

    public void scrollWebView() {
        activity.scrollWebView();
    }

    public void selectStaff(final int position) {
        // Acts only while VoiceHelper has several candidate results pending; the tapped position
        // picks one of them.
        if (VoiceHelper.getInstance().isMultiResultPending() == true) {
            reset(); //重置状态信息，但是不重置对话信息
            hideWave();

            VoiceHelper.getInstance().selectStaffByTouch(position);
        }
    }

    public void start() {
        // Phase 2 marks the session as started; the voice button is then hidden.
        status = 2;

        Intent intent = new Intent();

        // 设置提示音
        intent.putExtra("sound_start", 2131492870);
        intent.putExtra("sound_end", 2131492872);
        intent.putExtra("sound_success", 2131492871);
        intent.putExtra("sound_error", 2131492869);
        intent.putExtra("sound_cancel", 2131492868);

        // 开启语音识别结果中的 NLU 语义结果
        intent.putExtra("nlu", "enable");

        activity.hideVoiceButton();
    }

    public void stop() {
        // Same phase as onEndOfSpeech: input is over and a result is awaited, so only the wave is
        // hidden.
        status = 5;

        activity.hideSoundWave();
    }
}
