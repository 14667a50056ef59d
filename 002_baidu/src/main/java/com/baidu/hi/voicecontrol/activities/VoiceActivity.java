/*
 * Runs the voice-command screen: the shared VoiceCommandPresenter singleton is attached and
 * started in onCreate, and the screen is then updated through messages on its handler and through
 * its public show, hide and loading methods. Chat items are appended to chatInformations, which
 * VoiceChatAdapter also holds, so every change must be followed by notifyDataSetChanged. While the
 * screen is open, window flags let it show over the lock screen and keep the display on. Both
 * finish and onDestroy stop, reset and tear down the presenter and play the slide-out animation.
 */
package com.baidu.hi.voicecontrol.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.qr.R;
import com.baidu.hi.voicecontrol.adapter.VoiceChatAdapter;
import com.baidu.hi.voicecontrol.parse.VoiceHelper;
import com.baidu.hi.voicecontrol.presenter.VoiceCommandPresenter;
import com.baidu.hi.voicecontrol.widget.VoiceChatItem;
import com.baidu.hi.voicecontrol.widget.VoiceChatListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VoiceActivity extends BaseActivity {
    private static final String TAG = "VoiceActivity";
    /**
     * Set by gotoAuth; while true, onPause also cancels the presenter. onResume sets it back to
     * false.
     */
    private boolean isAuth = false;
    /**
     * Backing list handed to VoiceChatAdapter in initParam; rows change only after adding or
     * clearing here and then notifying the adapter.
     */
    private List<VoiceChatItem<?>> chatInformations;
    private VoiceChatListView chatListView;
    /**
     * Always a VoiceChatAdapter (created in initParam); handleMessage casts it to reach the tips
     * methods.
     */
    private BaseAdapter adapter;
    private TextView notSupportEnHint;

    /**
     * Same singleton as VoiceCommandPresenter.getInstance(), cached in onCreate after attach;
     * lifecycle methods call it without a null check.
     */
    private VoiceCommandPresenter presenter;

    /**
     * Handed to the base class through initHandler, so messages posted there arrive in
     * handleMessage below.
     */
    private final Handler handler = new MessageHandler(this);

    /**
     * Holds the activity weakly, so a queued message does not keep a closed screen alive; once the
     * activity is collected, messages are dropped.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<VoiceActivity> activityRef;

        MessageHandler(final VoiceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            VoiceActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            activity.handleMessage(msg);
        }
    }

    /**
     * Runs on the handler's thread; for codes 10000 and 10002, msg.obj must be a VoiceChatItem, or
     * the cast throws. Unknown codes are ignored.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            // append a new chat item
            case 10000:
                // The first chat item replaces the intro title, tips and language hint.
                voiceTitle.setVisibility(View.GONE);
                voiceTips.setVisibility(View.GONE);
                notSupportEnHint.setVisibility(View.GONE);
                VoiceChatItem chatInfoHasTips = (VoiceChatItem) msg.obj;
                ((VoiceChatAdapter) adapter).markTipsInformation(chatInfoHasTips);
                chatInformations.add(chatInfoHasTips);
                adapter.notifyDataSetChanged();
                int count = adapter.getCount();
                // Only items of content type 13 scroll: with 5 adapter rows, the list
                // smooth-scrolls to position 3.
                if (chatInfoHasTips.getContentType() == 13) {
                    chatListView.smoothScrollToPosition(count - 2);
                }
                break;
            // append a chat item after clearing the adapter's tips item
            case 10002:
                voiceTitle.setVisibility(View.GONE);
                voiceTips.setVisibility(View.GONE);
                notSupportEnHint.setVisibility(View.GONE);
                ((VoiceChatAdapter) adapter).clearTipsInformation();
                VoiceChatItem chatInfo = (VoiceChatItem) msg.obj;
                chatInformations.add(chatInfo);
                adapter.notifyDataSetChanged();
                int tmCount = adapter.getCount();
                // Jumps straight to the position equal to the row count, without animation, after
                // the tips item is cleared.
                chatListView.setSelection(tmCount);
                break;
            case 10001:
                presenter.stop();
                break;
            case 36886:
                VoiceHelper.getInstance().checkVoice();
                break;
            default:
                break;
        }
    }

    private View soundWave;
    private TextView voiceTitle;
    private TextView voiceTips;
    private View voiceIcon;
    private View voiceLoadIcon;
    private RelativeLayout bottomPanel1;
    private RelativeLayout bottomPanel2;
    private View closeBtnParent;

    private RotateAnimation loadingAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_control;
    }

    @Override
    protected Handler initHandler() {

        return handler;
    }

    /**
     * Looks up every view used elsewhere, so it has to run before initParam, which sets the
     * adapter on chatListView.
     */
    @Override
    protected void initView(Context mContext) {
        closeBtnParent = findViewById(R.id.voice_close_btn_parent);
        voiceIcon = findViewById(R.id.voice_icon);
        voiceTips = (TextView) findViewById(R.id.voice_control_voice_tips);
        voiceTitle = (TextView) findViewById(R.id.voice_control_voice_title);
        bottomPanel1 = (RelativeLayout) findViewById(R.id.bottom_panel_voice_control1);
        bottomPanel2 = (RelativeLayout) findViewById(R.id.bottom_panel_voice_control2);
        soundWave = findViewById(R.id.sound_wave_layout);
        voiceLoadIcon = findViewById(R.id.voice_loading_icon);
        chatListView = (VoiceChatListView) findViewById(R.id.listview_voice_chat);
        // ALWAYS_SCROLL keeps the newest row in view whenever the data changes.
        chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        notSupportEnHint = (TextView) findViewById(R.id.not_support_en_hint);
        // The hint appears at most once for a non-"zh" language: the first run reads the default
        // true and shows it, and the flag is then stored as false, so later runs leave it hidden.
        if (!"zh".equals(PreferenceUtil.getLanguageTag())) {
            if (PreferenceUtil.getBoolean("not_support_english", true)) {
                notSupportEnHint.setVisibility(View.VISIBLE);
            }

            PreferenceUtil.putBoolean("not_support_english", false);
        }

        // With meeting rooms enabled, the order-room command text is appended to the existing tips
        // text rather than replacing it.
        if (EappManager2.getInstance().isMeetingRoomEnabled()) {
            String orderCmd = mContext.getString(R.string.order_meeting_room);
            CharSequence oldVoiceTxt = voiceTips.getText();
            String newVoiceTxt = oldVoiceTxt + orderCmd;
            voiceTips.setText(newVoiceTxt);
        }
    }

    @Override
    protected void initParam(Context mContext) {
        // Fresh list per screen; the adapter keeps this same reference, so reassigning the field
        // would detach it.
        chatInformations = new ArrayList<>();
        adapter = new VoiceChatAdapter(this, chatInformations);
        chatListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener(Context mContext) {
        // All three views route their clicks through the presenter; the activity handles none
        // itself.
        VoiceCommandPresenter.getInstance().bindButtons(voiceIcon);
        VoiceCommandPresenter.getInstance().bindButtons(soundWave);
        VoiceCommandPresenter.getInstance().bindButtons(closeBtnParent);
    }

    @Override
    protected void checkFling(int event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-to-close is disabled on this screen.
        setSwipeBackEnable(false);

        // attach must come before start, so the presenter already has this activity and the app
        // context when it starts.
        VoiceCommandPresenter.getInstance().attach(this, getApplicationContext());
        presenter = VoiceCommandPresenter.getInstance();
        presenter.start();

        // The screen opens with the second bottom panel shown and the first one hidden.
        hideVoiceButton();

        setUnlocked();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK forwards the extras to the presenter; cancelled or failed results are
        // ignored.
        if (Activity.RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            VoiceCommandPresenter.getInstance().onResults(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.onStopped();
        presenter.reset();
        presenter.destory();
        this.overridePendingTransition(R.anim.act_finish_out_to_right, 0);

        // Clears four of the flags that setUnlocked adds; FLAG_KEEP_SCREEN_ON is not cleared here.
        setLocked();
    }

    @Override
    public void finish() {
        // Ends through the base class's orignalFinish and then runs the same presenter teardown as
        // onDestroy.
        super.orignalFinish();
        presenter.onStopped();
        presenter.reset();
        presenter.destory();
        this.overridePendingTransition(R.anim.act_finish_out_to_right, 0);
    }

    private void setLocked() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Each flag is removed with AND-NOT, so other window flags survive.
        params.flags &= (~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        params.flags &= (~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        params.flags &= (~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        params.flags &= (~WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        window.setAttributes(params);
    }

    private void setUnlocked() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Adds the lock-related flags that setLocked clears, plus keep-screen-on. Other window
        // flags are left as they are.
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        params.flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        window.setAttributes(params);
    }

    @Override
    protected void onResume() {
        // Returning to the screen ends the auth state set by gotoAuth.
        if (isAuth) {
            isAuth = false;
        }
        super.onResume();
    }


    public void clearListView() {
        chatInformations.clear();
        adapter.notifyDataSetChanged();
    }

    public void showListView() {
        if (chatListView != null) {
            chatListView.setVisibility(View.VISIBLE);
        }
    }

    public void hideListView() {
        chatListView.setVisibility(View.GONE);
    }


    /**
     * Selects the last row, so the newest item is shown.
     */
    public void scrollWebView() {
        int mCount = chatListView.getCount();
        chatListView.setSelection(mCount - 1);
    }

    public void startLoading() {
        // Full 0 to 360 degree turn around the icon's centre, 1000 ms per turn, repeated without
        // end. The linear interpolator keeps the speed constant.
        loadingAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnimation.setInterpolator(lir);
        voiceLoadIcon.startAnimation(loadingAnimation);

        // The loading icon takes the place of the voice icon until stopLoading swaps them back.
        voiceLoadIcon.setVisibility(View.VISIBLE);
        voiceIcon.setVisibility(View.GONE);
    }

    public void stopLoading() {
        // loadingAnimation is null until startLoading has run once; clearAnimation still detaches
        // any animation from the view.
        if (null != loadingAnimation) {
            loadingAnimation.cancel();
        }

        voiceLoadIcon.clearAnimation();
        voiceLoadIcon.setVisibility(View.GONE);
        voiceIcon.setVisibility(View.VISIBLE);
    }

    public void showTips() {
        voiceTitle.setVisibility(View.VISIBLE);
        voiceTips.setVisibility(View.VISIBLE);
    }

    /**
     * The two bottom panels are shown one at a time: this shows the second one, and hideSoundWave
     * shows the first.
     */
    public void hideVoiceButton() {
        bottomPanel1.setVisibility(View.GONE);
        bottomPanel2.setVisibility(View.VISIBLE);
    }

    public void hideSoundWave() {
        bottomPanel1.setVisibility(View.VISIBLE);
        bottomPanel2.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // When auth is pending, the presenter's current work is cancelled; it is reset on every
        // pause.
        if (isAuth) {
            presenter.cancel();
        }
        presenter.reset();
        super.onPause();
    }

    public void gotoAuth() {
        isAuth = true;
    }

    /**
     * Passes the chosen index straight to the presenter.
     */
    public void selectStaff(int index) {
        VoiceCommandPresenter.getInstance().selectStaff(index);
    }
}
